/*
 * Stores app key-value data as text in its own AppData table, using the same SqliteBase pattern as
 * the configuration store. init returns one shared instance, set updates or inserts a row, get
 * reads a value back and getAll returns every row as a map.
 */
package com.lanredex;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData 
{
	private static AppData appdata;		
	private static String TableName="AppData";		//表名
	private static ContentValues Fields;
	private Context mContext;
	
	public AppData(Context context)
	{		
		this.mContext=context;
		Fields=new ContentValues();
		Fields.put("GMKey", "TEXT");
		Fields.put("GMValue", "TEXT");
	}
	
	public static AppData init()
	{
		if(appdata==null)
		{
			appdata=new AppData(SDKApp.mContext);
		}
		return appdata;
	}
	
	public SqliteBase getDB()
	{		
		SqliteBase gmsqlitedb=new SqliteBase(mContext, comm.getSqliteDBName(mContext), TableName, Fields);
		return gmsqlitedb; 
	}
	

	public boolean set(String Key, Object Value)
	{
		boolean Result=false;
		long NoQuery=0;		
		SqliteBase gmsqlite=getDB();	
		if(ExistsKey(Key))
		{
			ContentValues cv=new ContentValues();
			// Values are stored through toString, so an Integer 5 is read back by get as "5", and
			// a null Value throws NullPointerException on this path or the insert path.
			cv.put("GMValue", Value.toString());
			String[] args={ String.valueOf(Key)};
			NoQuery=gmsqlite.Update("GMKey=?", args, cv);
		}
		else
		{
			ContentValues cv=new ContentValues();
			cv.put("GMKey", Key);
			cv.put("GMValue", Value.toString());
			NoQuery=gmsqlite.Insert(cv);
		}
		
		if(NoQuery>0)
		{
			Result=true;
		}
		
		return Result;
	}
	
	public String get(String Key)
	{		
		SqliteBase gmsqlite=getDB();
		// single quotes are doubled so the key stays inside the SQL literal
		Map<String,String> data=gmsqlite.getOne("GMValue",String.format("GMKey='%s'", String.valueOf(Key).replace("'", "''")),"ID Desc");	
		// A row without a GMValue entry yields "" rather than null.
		String result= data.get("GMValue");
		if(result==null)
		{
			result="";
		}
		return result;
	}
	
	private boolean ExistsKey(String key)
	{		
		SqliteBase gmsqlite=getDB();
		
		return gmsqlite.Exists(String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")));
	}

	public Map<String, String> getAll()
	{
		SqliteBase gmsqlite=getDB();
		Map<String,String> Config=new HashMap<String,String>();
		List<Map<String,String>> list=gmsqlite.getList(gmsqlite.GetFieldsString(), null, null, null);
	
		// A key repeated in a later row overwrites the earlier one in the returned map.
		for(int i=0;i<list.size();i++)
		{
			Config.put(list.get(i).get("GMKey"), list.get(i).get("GMValue"));
		}
		
		return Config;
	}
}
