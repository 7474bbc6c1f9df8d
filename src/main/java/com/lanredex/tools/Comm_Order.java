/*
 * Keeps a local SQLite record of purchase orders in the OrderData table and moves each order
 * through its lifecycle. startListener inserts a row with Status 0. PurchaseSuccess switches it to
 * Status 1 and stores the channel's order number, verify JSON and purchase token. USE flags it in
 * use, and Remove deletes it, while clear drops every row still at Status 0. Every method opens
 * its own SqliteBase through getDB, which is built from the column map the constructor fills, and
 * looks rows up by OrderSN.
 */
package com.lanredex.tools;

import android.content.ContentValues;
import android.content.Context;

import com.lanredex.SDKApp;
import com.lanredex.SqliteBase;
import com.lanredex.comm;

import java.util.Map;

public class Comm_Order {
    /**
     * Shared instance handed out by init; the public constructor can still create other instances,
     * and each construction refills the static Fields map.
     */
    private static Comm_Order _this = null;
    private Context mContext;
    private static String TableName = "OrderData";
    /**
     * Maps each column name to its SQLite type and is handed to SqliteBase; being static, it is
     * shared by every instance.
     */
    private static ContentValues Fields;
    public Comm_Order(Context context) {
        mContext = context;
        Fields = new ContentValues();
        Fields.put("UserId","TEXT");
        Fields.put("Status","INTEGER"); //0、创建订单，1、支付成功
        Fields.put("USE","INTEGER");//0、未使用，1、使用中
        Fields.put("ItemCode","TEXT");
        Fields.put("OrderSN","TEXT");
        Fields.put("GameOrderSN","TEXT");
        Fields.put("ChannelOrderSN","TEXT");
        Fields.put("VerifyJSON","TEXT");
        Fields.put("PurchaseToken","TEXT");
        Fields.put("ChannelOrderSN","TEXT");
        Fields.put("ServerId","TEXT");
        Fields.put("RoleId","TEXT");
        Fields.put("RoleName","TEXT");
        Fields.put("RoleLevel","TEXT");
        Fields.put("handleCount","INTEGER");
        Fields.put("AddTime","INTEGER");
    }

    /**
     * Creates the shared instance on first call from SDKApp.mContext, so that context must already
     * be set when this is first called.
     */
    public static Comm_Order init(){
        if(_this == null){
            _this = new Comm_Order(SDKApp.mContext);
        }
        return _this;
    }
    /**
     * Builds a new SqliteBase on every call for the configured database name, this table and the
     * Fields columns; nothing is cached between calls.
     */
    public SqliteBase getDB(){
        SqliteBase gmsqlitedb = new SqliteBase(mContext, comm.getSqliteDBName(mContext),TableName,Fields);
        return gmsqlitedb;
    }

    /**
     * 删除未支付（Status=0）的订单
     */
    public void clear(){
        getDB().Delete("Status=0");
    }
    /**
     * Counts orders whose payment succeeded (Status=1) and that are still in the table.
     */
    public int checkAbnormalOrder(){
        SqliteBase db = getDB();
        return db.Count("Status=1");
    }
    /**
     * Fetches one paid order whose ID is at or above the given ID, requesting every field and
     * passing "ID" as the third argument; the int is joined straight into the where clause.
     */
    public Map<String,String> AbnormalOrder(int ID){
        SqliteBase db = getDB();
        Map<String,String> data = db.getOne(db.GetFieldsString(),"Status=1 And ID>="+ID,"ID");
        return data;
    }
    /**
     * Inserts the order as created (Status 0), unused (USE 0) and with handleCount 0. The channel
     * fields start empty until PurchaseSuccess fills them, and AddTime comes from
     * comm.getUTCTimeStamp(). RoleLevel arrives as an int although its column type is TEXT.
     */
    public long startListener(String UserId,String ItemCode,String OrderSN,String GameOrderSN,String ServerId,String RoleId,String RoleName, int RoleLevel){
        SqliteBase db = getDB();
        ContentValues cv = new ContentValues();
        cv.put("UserId",UserId);
        cv.put("Status",0);
        cv.put("USE",0);
        cv.put("ItemCode",ItemCode);
        cv.put("OrderSN",OrderSN);
        cv.put("GameOrderSN",GameOrderSN);
        cv.put("ChannelOrderSN","");
        cv.put("VerifyJSON","");
        cv.put("PurchaseToken","");
        cv.put("ServerId",ServerId);
        cv.put("RoleId",RoleId);
        cv.put("RoleName",RoleName);
        cv.put("RoleLevel",RoleLevel);
        cv.put("handleCount",0);
        cv.put("AddTime",comm.getUTCTimeStamp());
        long NoQuery = db.Insert(cv);
        return NoQuery;
    }
    /**
     * Marks rows with this OrderSN as paid and stores the channel's order number, verification
     * JSON and purchase token, returning the value SqliteBase.Update gives back.
     */
    public long PurchaseSuccess(String OrderSN,String ChannelOrderSN,String VerifyJSON,String PurchaseToken){
        SqliteBase db = getDB();
        ContentValues cv = new ContentValues();
        cv.put("ChannelOrderSN",ChannelOrderSN);
        cv.put("VerifyJSON",VerifyJSON);
        cv.put("PurchaseToken",PurchaseToken);
        cv.put("Status",1);
        long NoQuery = db.Update("OrderSN=?",new String[]{OrderSN},cv);
        return NoQuery;
    }
    public int Remove(String OrderSN){
        SqliteBase db = getDB();
        int NoQuery = db.Delete("OrderSN=?",new String[]{OrderSN});
        return NoQuery;
    }
    /**
     * Sets USE to 1 on rows matching OrderSN and leaves Status untouched.
     */
    public long USE(String OrderSN){
        SqliteBase db = getDB();
        ContentValues cv = new ContentValues();
        cv.put("USE",1);
        long NoQuery = db.Update("OrderSN=?",new String[]{OrderSN},cv);
        return NoQuery;
    }
    /**
     * Reads the current handleCount and writes it back plus one, so a stored "2" becomes 3; when
     * no row matches, nothing is written, and a non-numeric stored value makes Integer.valueOf
     * throw.
     */
    public void AddhandleCount(String OrderSN){
        SqliteBase db = getDB();
        // 转义单引号，防止SQL注入
        Map<String,String> data = db.getOne("handleCount","OrderSN='"+String.valueOf(OrderSN).replace("'","''")+"'","ID");
        if(data != null && data.size() != 0){
            this.AddhandleCount(OrderSN,Integer.valueOf(data.get("handleCount")) + 1);
        }
    }
    /**
     * Overwrites handleCount with Count on every row matching OrderSN, without reading the old
     * value.
     */
    public void AddhandleCount(String OrderSN,int Count) {
        SqliteBase db = getDB();
        ContentValues cv = new ContentValues();
        cv.put("handleCount", Count);
        db.Update("OrderSN=?", new String[]{OrderSN}, cv);
    }
    /**
     * Returns the stored purchase token for OrderSN, or an empty string when no row is found.
     */
    public String getPurchaseToken(String OrderSN){
        SqliteBase db = getDB();
        // 转义单引号，防止SQL注入
        Map<String,String> data = db.getOne("PurchaseToken","OrderSN='"+String.valueOf(OrderSN).replace("'","''")+"'","ID");
        if(data != null && data.size() != 0){
            return data.get("PurchaseToken").toString();
        }
        return "";
    }
}
