/*
 * Stores login accounts in a SQLite table through SqliteBase and finds records by UserName. init
 * lazily creates one shared instance from SDKApp.mContext. Each operation builds a fresh
 * SqliteBase through getDB, using the table name and the column map set up in the constructor.
 * Save inserts or updates a record and stamps LoginTime. getCurrentLogin and the getters built on
 * it read the row with the largest LoginTime, so the most recently saved account counts as the
 * current login.
 */
package com.lanredex.sdk;

import android.content.ContentValues;
import android.content.Context;

import com.lanredex.SDKApp;
import com.lanredex.SqliteBase;
import com.lanredex.comm;

import java.util.List;
import java.util.Map;

public class Users {

	private Context mContext;
	/**
	 * Table name shared by every instance and passed to SqliteBase together with Fields.
	 */
	private static String TableName = "Users";
	private static Users users;
	/**
	 * Maps each column name to its SQL type text; it is static and rebuilt by every constructor
	 * call.
	 */
	private static ContentValues Fields;
	
	public Users(Context mContext){
		this.mContext = mContext;		
		
		//字段集合
		Fields = new ContentValues();
		Fields.put("UserId", "INTEGER");//用户Id
		Fields.put("UserSign", "TEXT");//用户签名
		Fields.put("UserKey", "TEXT");//用户密钥
		Fields.put("UserName", "TEXT");//用户名
		Fields.put("Password", "TEXT");//登录密码
		Fields.put("RegType", "INTEGER");//注册类型		
		Fields.put("FBId", "TEXT");//Facebook Id	
		Fields.put("FBEmail", "TEXT");//Facebook 邮箱	
		Fields.put("FBTokenforbusiness", "TEXT");//Facebook 凭证
		Fields.put("RoleId", "TEXT");//角色ID	
		Fields.put("RoleName", "TEXT");//角色名称
		Fields.put("RoleLevel", "TEXT");//角色等级
		Fields.put("AddTime", "INTEGER");//添加时间
		Fields.put("LoginTime", "INTEGER");//登录时间		
	}
	
	/**
	 * Creates the instance on the first call; later calls return that same object, whatever the
	 * context is by then.
	 */
	public static Users init() {
		if (users == null) {
			users = new Users(SDKApp.mContext);
		}
		return users;
	}
	
	/**
	 * Builds a new SqliteBase on each call, with the database name taken from
	 * comm.getSqliteDBName.
	 */
	private SqliteBase getDB(){
		SqliteBase gmsqlitedb = new SqliteBase(mContext,comm.getSqliteDBName(mContext),TableName,Fields);
		return gmsqlitedb;
	}
	
	/**
	* TODO保存
	* User数据项
	* UserName => 名称
	* Password => 密码
	*/
	public void Save(ContentValues User){
		// A record without a UserName key is ignored, and nothing is written.
		if(User.containsKey("UserName")){
			//单引号转义，避免拼接的条件被破坏
			String WhereString = String.format("UserName = '%s'",String.valueOf(User.get("UserName")).replace("'", "''"));
			SqliteBase gmsqlite = getDB();
			// Exists uses the escaped literal while Update binds the raw name as an argument; both
			// match the same row.
			if(gmsqlite.Exists(WhereString)){
				//如果用户名存在则更新
				User.put("LoginTime", System.currentTimeMillis());
				gmsqlite.Update("UserName=?",new String[]{String.valueOf(User.get("UserName"))},User);
			}else{
				//用户名不存在则新增
				User.put("AddTime", System.currentTimeMillis());
				User.put("LoginTime", System.currentTimeMillis());
				gmsqlite.Insert(User);
			}		
		}	
	}
	
	/**
	* TODO 保存用户角色名称
	*/	
	public void SaveRoleInfo(String RoleName, int RoleLevel){
		//获取当前登录的用户信息
		Map<String,String> user = getCurrentLogin("");
		if(user!=null && user.size() >0){
			ContentValues contentValues = new ContentValues();
		    contentValues.put("RoleName", RoleName);
		    // RoleLevel is stored as an int value even though its column is declared TEXT.
		    contentValues.put("RoleLevel", RoleLevel);	
		    SqliteBase gmsqlite = getDB();
			// If no row has this name, the update changes nothing.
			gmsqlite.Update("UserName=?",new String[]{String.valueOf(user.get("UserName"))},contentValues);
		}
	}
	
	/**
	* TODO获取最后一次登录的信息
	*@return 用户信息
	*/
	public Map<String,String> getCurrentLogin(String where){
		// A null filter is turned into an empty string before it reaches getOne.
		if(where == null){
			where = "";
		}		
		SqliteBase gmsqlite = getDB();
		// Ordering by LoginTime descending makes the first row the latest login; callers check the
		// result for null and for size zero.
		Map<String,String> user = gmsqlite.getOne(gmsqlite.GetFieldsString(), where, "LoginTime Desc");
		return user;
	}
	
	/**
	* TODO getLoginUserId
	* 获取上次登录的用户ID
	*/
	public long getLoginUserId(){
		
		Map<String,String> user = getCurrentLogin("");
		long UserId = 0;
		if(user!=null && user.size() >0){
			String tempId = user.get("UserId");
			// A missing or empty UserId gives 0; text that is not numeric makes Long.parseLong
			// throw NumberFormatException.
			if(tempId == null || tempId.equals("") || tempId.length() == 0){
				UserId = 0;
			}else{
				UserId = Long.parseLong(tempId);
			}
		}
		
	    return UserId;
	}
	
	/**
	* TODO GetLoginUserName
	* 获取上次登录的用户名   
	*/
	public String getLoginUserName(){		
		Map<String,String> user = getCurrentLogin("");
		String UserName = "";
		if(user!=null && user.size() >0){
			UserName = user.get("UserName");
			if(UserName == null) UserName = "";
		}
	    return UserName;
	}
	
    /**
    * TODO 获取上次登录的用户Key
    * @return 用户Key
    */
    public String getLoginUserKey()
    {       
    	// The 1=1 filter matches every row, so the result is the row with the newest LoginTime.
    	Map<String,String> user = getCurrentLogin("1=1");
		String UserKey = "";
		if(user!=null && user.size() >0){
			UserKey = user.get("UserKey");
			if(UserKey == null) UserKey = "";
		}
    	return UserKey;
    }
    
    /**
    * TODO获取历史用户集合
    * @return List<Map<String,String>>
    */
    public List<Map<String,String>> getUserList(int RegType,int pagesize){
        String where = "";
        // A RegType of 0 or less leaves the filter empty; RegType 2 gives " RegType=2 ".
        if(RegType > 0){
        	where = " RegType="+RegType+ " ";
        }
        SqliteBase gmsqlite = getDB();
        // pagesize is passed as text for the row limit, for example 10 becomes "10", and rows come
        // newest login first.
        List<Map<String,String>> list = gmsqlite.getList(gmsqlite.GetFieldsString(), where, "LoginTime Desc", ""+pagesize);
        return list;
    }

    /**
    * TODO GetUserKey
	* 获取用户的Key
    * @param UserName
    * @return 用户Key
    */
    String GetUserKey(String UserName)
    {
    	SqliteBase gmsqlite = getDB();
        // Among rows with this name, the one with the highest ID is used.
        return gmsqlite.getOne("UserKey", String.format("UserName='%s'",String.valueOf(UserName).replace("'", "''")), "ID Desc").get("UserKey");
    }
	
	/**
	 * TODO
	 * 删除用户数据
	 * @param UserName 用户名
	 * @return true 表示成功，false 表示失败
	 */ 
	public boolean deleteUserLogin(String UserName){
		boolean state = false;
		SqliteBase gmsqlite = getDB();
		// A null or empty name returns false without touching the database.
		if(UserName!=null && UserName != "" && UserName.length() != 0) {
			int NoQuery=gmsqlite.Delete("UserName=?",new String[]{UserName});
			// Delete returns the number of affected rows; any nonzero count counts as success.
			if(NoQuery != 0){
				state = true;
			}else{
				state = false;
			}			
		}				
		return state;
	}
	
    /**
     * TODO 清除密码
     * @param UserName 用户名 
     */
    public void RemovePassword(String UserName)
    {
    	SqliteBase gmsqlite = getDB();
		ContentValues contentValues = new ContentValues();
	    // Only the password is blanked; the rest of the row stays.
	    contentValues.put("Password", "");	    
		gmsqlite.Update("UserName=?",new String[]{UserName},contentValues);
    }
	
}
