/*
 * Keeps the SDK's key-value configuration in an SQLite table and refreshes it from a remote
 * server. CheckVersion stores the game id, package type and config URI, then ConfigMonitor polls a
 * version text file. When the served version differs from the stored one, setWebConfig downloads
 * the matching JSON and Load writes every top-level key into the table before the callback hears
 * OnSuccess or OnError. The getters read that table through get, with the string values and two of
 * the numbers cached in static fields after a first non-empty read. The instance from init is
 * shared by all callers.
 */
package com.lanredex;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppConfig 
{

	private static AppConfig instance;		//单例模式
	private static String TableName="AppConfig";		//表名
	/**
	 * Column definitions handed to every SqliteBase built by getDB; each constructor call replaces
	 * this static map with the same two TEXT columns.
	 */
	private static ContentValues Fields;
	private Context mContext;	

	public AppConfig(Context context)
	{		
		this.mContext=context;
		Fields=new ContentValues();
		Fields.put("GMKey", "TEXT");
		Fields.put("GMValue", "TEXT");
	}
	
	/**
	 * Builds the shared instance lazily; whatever SDKApp.mContext holds on the first call is kept
	 * for every later call.
	 */
	public static AppConfig init()
	{
		if(instance==null)
		{
			instance=new AppConfig(SDKApp.mContext);
		}
		return instance;
	}
	
	public SqliteBase getDB()
	{		
		// A new SqliteBase object is built on each call, so every get, set and ExistsKey gets its
		// own object for the same database name and table.
		SqliteBase gmsqlitedb=new SqliteBase(mContext, comm.getSqliteDBName(mContext), TableName, Fields);
		return gmsqlitedb; 
	}
	
	/**
	 * Static caches for values read from the table. The string ones are refilled from the table
	 * while they are null or empty, and the int initializers below are what a getter returns when
	 * the table has no value for that key.
	 */
	private static String GameId		= null;
	private static String PackageType	= null;
	private static String WXAppId		= null;
	private static String ConfigURI		= null;
	private static int SystemId			= 0;		
	private static String APIDomain		= "";
	private static String AppUserDomain = "";
	private static int PaymentMode		= 0;
	private static String PayAPIURL		="";
	private static String PayURL		= "";
	private static String PayTypeList   ="";
	private static long LoginTimeout	= 0;
	private static String Version		= "";
	private static String AnalysisURL	= "";
	private static String GMWebSiteURL	= "";
	private static String ForcedUpdateInfo	= "";
	private static int isShowPrivacy = 0;
	private static int PaymentModeRuleStatus = 0;
	private static String PaymentModeRuleUrl = "";
	private static String PaymentModeRule = "";
	private static int isOpenWechat	= 0;
	private static String undisplayWechatVersion = "";
	private static int OpenRegister						= 1;
	private static int OpenGuest						= 1;
	private static int OpenFloatMenu					= 0;
	private static int OpenFloatMenu_Web				= 0;
	private static int OpenFloatMenu_User				= 1;
	private static int OpenFloatMenu_Payment			= 0;
	private static int OpenFloatMenu_CustomerService	= 1;
	private static int OpenFloatMenu_FBGroup			= 0;
	private static String OpenFloatMenu_WebURL				="";
	private static String OpenFloatMenu_CustomerServiceURL	="";
	private static String OpenFloatMenu_FBGroupURL			="";
	
	private static String FBPermissions 		= "";	
	private static String BuglyAppId			= "";
	/**
	 * Receives OnSuccess or OnError for the most recent CheckVersion; each call replaces it, and
	 * the download and parse steps report to the same object.
	 */
	private GMInterface.AppConfigCallback _callback;
	private static int OpenLogTopupEvents		= 0;

	public void CheckVersion(String GameId,String PackageType,String ConfigURI,GMInterface.AppConfigCallback callback)
	{
		// The three setters cache the values in statics and also write them to the table; the
		// download step later reads those statics, so they must be set before polling starts.
		_callback=callback;		
		setGameId(GameId);
		setPackageType(PackageType);
		setConfigURI(ConfigURI);
		// Example: ConfigURI "cfg", GameId "12", PackageType "a" and timestamp 1000 give
		// "cfg/Android/Version/12/a.txt?_t=1000"; the timestamp makes each request URL differ.
		final String URL = "[ConfigUrl]/Android/Version/[GameId]/[PackageType].txt?_t=[_t]"					
				.replace("[ConfigUrl]", ConfigURI)
				.replace("[GameId]", GameId)
				.replace("[PackageType]", PackageType)
				.replace("[_t]", String.valueOf(comm.getUTCTimeStamp()));
		ConfigMonitor(URL);
	}
	
	/**
	 * Each attempt is posted 500 ms later on the main looper. A failed request or an empty version
	 * schedules another attempt. handler_RunCount is reset when a non-empty version arrives or the
	 * attempts run out, so a later CheckVersion starts again. Starting from 0, attempts run while
	 * the count is 10 or less, which gives at most 11 before OnError.
	 */
	private void ConfigMonitor(final String URL)
	{
		// The count only rises when a scheduled run executes, so this branch is reached from a
		// callback after the eleventh attempt has failed or returned an empty version.
		if (handler_RunCount > 10) 
		{
			handler_RunCount=0;
			_callback.OnError();
		}
		else 
		{
			// Bound to the main looper, so the delayed Runnable runs on the main thread whichever
			// thread called CheckVersion.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() 
				{
					
					// Incremented when the attempt runs rather than when it is scheduled, so the
					// log line in the callback shows the number of this attempt.
					handler_RunCount++;
					
					comm.Http_GET(URL, new GMInterface.HttpCallback() 
					{
						
						@Override
						public void Result(boolean requestSuccess, String WebVersion) 
						{
							Log.d("AppConfig", "读取配置"+handler_RunCount+"次:"+requestSuccess );
							if (requestSuccess == false) 
							{
								ConfigMonitor(URL);
								Log.e("AppConfig", "GMLog:  读取配置版本错误：" + URL);
							}
							else 
							{								
								// Only space characters are removed, so " 3 " matches a stored
								// "3", but other whitespace such as a trailing newline stays in
								// the compared value.
								WebVersion=WebVersion.replace(" ", "");
								Log.i("AppConfig","GMLog:  配置最新版本："+WebVersion);		
								if (WebVersion == null || WebVersion.equals("") || WebVersion.length() <= 0) 
								{
									ConfigMonitor(URL);
								}
								else
								{
									// A usable version ends polling, so the count is cleared
									// before either branch and a later CheckVersion starts from
									// zero.
									handler_RunCount=0;
									// getVersion returns the cached static Version when it is
									// non-empty, otherwise the stored "Version" row that
									// setWebConfig writes after a successful download.
									String ClientVersion = getVersion();//比较更新
									Log.i("AppConfig","GMLog:  配置当前版本："+ClientVersion);
									// Any difference triggers a download, not only a newer number:
									// stored "3" against served "2" also fetches the file for
									// version 2.
									if (ClientVersion.equals(WebVersion) == false)	
									{
										// GameId, PackageType and ConfigURI here are the static
										// fields that CheckVersion set, not parameters of this
										// method.
										setWebConfig(WebVersion,GameId,PackageType,ConfigURI);
									}
									else
									{
										if(_callback!=null)
										{
											_callback.OnSuccess();
										}
										
									}
								}
							}
						}
					});
			
				}
			}, 500);
		}
	}
	
	/**
	 * Writes the new version to the table once the download arrives. Example: version "3" with
	 * the values above gives "cfg/Android/Config/12/a_3.json?_t=1000". A failed request calls
	 * OnError.
	 */
	void setWebConfig(final String Version,String GameId,String PackageType,String ConfigURI)
	{
		final String URL="[ConfigUrl]/Android/Config/[GameId]/[PackageType]_[Version].json?_t=[_t]"
				.replace("[ConfigUrl]", ConfigURI)
				.replace("[GameId]", GameId)
				.replace("[PackageType]", PackageType)
				.replace("[Version]", Version)
				.replace("[_t]", String.valueOf(comm.getUTCTimeStamp()));
		
		Log.i("AppConfig","GMLog: "+URL);	
		
		comm.Http_GET(URL, new GMInterface.HttpCallback()
		{
			
			@Override
			public void Result(boolean requestSuccess, String result)
			{
				// The version is written before Load parses the body, so it is stored even when
				// the body then turns out to be empty or not valid JSON.
				if (requestSuccess == true) 
				{
					set("Version", Version);
					Load(result);					
				}
				else if(_callback!=null)
				{
					_callback.OnError();
				}
			}
		});
	}
	/**
	 * Counts attempts of the current poll; as an instance field it is shared by every CheckVersion
	 * call on the same object, including the singleton.
	 */
	private int handler_RunCount=0;
	/**
	 * Copies each top-level JSON key into the table as text. Null or empty input calls no
	 * callback; a parse error calls OnError. Keys written before an error stay written.
	 */
	void Load(String JsonString)
	{
		if (JsonString != null && JsonString.length() > 0) 
		{
			try 
			{
				// A numeric value such as 5 comes back from getString as "5", which is the text
				// the int getters later parse.
				JSONObject json = new JSONObject(JsonString);
				Iterator<String> it = json.keys();
				while (it.hasNext())
				{
					String key = it.next();
					set(key, json.getString(key));		
					Log.i("AppConfig","GMLog:  set key："+key+"="+json.getString(key));
				}
				Log.i("AppConfig", "GMLog: " + JsonString);			
				// OnSuccess fires only after every key has been written, so a get made from the
				// callback reads the new rows.
				if(_callback!=null)
				{
					_callback.OnSuccess();
				}
			} 
			catch (Exception e) 
			{
				Log.e("AppConfig", "GMLog:   gmconfig.Load json error:" + e.getMessage());
				if(_callback!=null)
				{
					_callback.OnError();
				}
			}
		}
	}
	
	public boolean isDefaultConfig()
	{
		// get returns "" for a missing key, so an absent row counts as not default, and so does a
		// value of only whitespace such as "  ".
		String temp=get("DefaultConfig");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Stores an empty value instead of deleting the row, which isDefaultConfig then reads as
	 * false.
	 */
	public void ClearDefaultConfig()
	{
		set("DefaultConfig","");
	}

	private void setGameId(String GameId)
	{
		AppConfig.GameId=GameId;
		set("GameId", GameId);
	}
	
	public String getGameId()
	{
		// Falls back to the table when the static is empty, as after a process restart before
		// CheckVersion runs again; the table's answer is cached even when it is "".
		if(GameId==null || GameId.equals("") || GameId.length()==0)
		{
			GameId=get("GameId");
		}
		
		return GameId;
	}
	
	private void setPackageType(String PackageType)
	{
		AppConfig.PackageType=PackageType;
		set("PackageType", PackageType);
	}
	
	public String getPackageType()
	{
		if(PackageType==null || PackageType.equals("") || PackageType.length()==0)
		{
			PackageType=get("PackageType");
		}
		
		return PackageType;
	}
	/**
	 * Public unlike the other setters: it updates both the static cache and the stored row, so
	 * later getWXAppId calls see the new value at once.
	 */
	public void setWXAppId(String WXAppId) {
		AppConfig.WXAppId = WXAppId;
		set("WXAppId",WXAppId);
	}

	public String getWXAppId()
	{
		if(WXAppId==null ||WXAppId.equals("") || WXAppId.length()==0)
		{
			WXAppId=get("WXAppId");
		}
		return WXAppId;
	}

	private void setConfigURI(String ConfigURI)
	{
		AppConfig.ConfigURI=ConfigURI;
		set("ConfigURI", ConfigURI);
	}
	
	public String getConfigURI()
	{
		if(ConfigURI==null || ConfigURI.equals("") || ConfigURI.length()==0 )
		{
			ConfigURI=get("ConfigURI");
		}
		
		return ConfigURI;
	}
	
	private void setBuglyAppId(String BuglyAppId)
	{
		AppConfig.BuglyAppId=BuglyAppId;
		set("BuglyAppId", BuglyAppId);
	}
	
	public String getBuglyAppId()
	{
		if(BuglyAppId==null || BuglyAppId.equals("") || BuglyAppId.length()==0)
		{
			BuglyAppId=get("BuglyAppId");
		}
		
		return BuglyAppId;
	}
	
	public int getSystemId()
	{
		
		// Zero doubles as "not loaded", so a stored "0" or a missing row sends every call back to
		// the table; a non-numeric value makes Integer.parseInt throw NumberFormatException.
		if(SystemId==0)
		{
			String temp=get("SystemId");
		
			if(temp!=null && !temp.equals("") && temp.trim().length()>0)
			{
				SystemId=Integer.parseInt(temp);
			}	
		}
		Log.i("AppConfig","GMLog:  SystemId："+SystemId);	
		return SystemId;
	}
	
	public String getAPIDomain()
	{
		
		// Like the other string getters, this caches the first non-empty value, so a later Load
		// that writes a different APIDomain is not returned while the static stays filled.
		if(APIDomain==null || APIDomain.equals("") || APIDomain.length()==0)
		{
			APIDomain=get("APIDomain");	
		}
		
		return APIDomain;
	}
	public String getAppUserDomain()
	{
		
		if(AppUserDomain==null || AppUserDomain.equals("") || AppUserDomain.length()==0)
		{
			AppUserDomain=get("AppUserDomain");	
		}
		
		return AppUserDomain;
	}
	public String getPayAPIURL()
	{
		
		if(PayAPIURL==null || PayAPIURL.equals("") || PayAPIURL.length()==0)
		{
			PayAPIURL=get("PayAPIURL");	
		}
		
		return PayAPIURL;
	}
	public String getPayURL()
	{
		
		if(PayURL==null || PayURL.equals("") || PayURL.length()==0)
		{
			PayURL=get("PayURL");	
		}
		
		return PayURL;
	}
	public String getPayTypeList()
	{
		
		if(PayTypeList==null || PayTypeList.equals("") || PayTypeList.length()==0)
		{
			PayTypeList=get("PayTypeList");	
		}
		
		return PayTypeList;
	}
	public String getVersion()
	{
		if(Version==null || Version.equals("") || Version.length()==0)
		{
			Version=get("Version");
		}
		
		return Version;
	}

	public long getLoginTimeout()
	{
		if(LoginTimeout==0)
		{
			String temp=get("LoginTimeout");
			
			if(temp!=null && !temp.equals("") && temp.trim().length()>0)
			{
				
				// The text is parsed as an int and then widened to long, so a stored value above
				// 2147483647 throws NumberFormatException.
				LoginTimeout=Integer.parseInt(temp);
			}
		}
		
		return LoginTimeout;
	}

	public String getAnalysisURL()
	{
		if(AnalysisURL==null || AnalysisURL.equals("") || AnalysisURL.length()==0)
		{
			AnalysisURL=get("AnalysisURL");
		}
		
		return AnalysisURL;
	}
	
	public int getPaymentMode()
	{
		// Read from the table on every call with no caching; a missing or blank row yields 2
		// rather than the field's initial 0.
		String temp=get("PaymentMode");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			PaymentMode=Integer.parseInt(temp);
		}
		else
		{
			PaymentMode=2;
		}
		return PaymentMode;
	}

	public String getForcedUpdateInfo()
	{
		
		if(ForcedUpdateInfo==null || ForcedUpdateInfo.equals("") || ForcedUpdateInfo.length()==0)
		{
			ForcedUpdateInfo=get("ForcedUpdateInfo");	
		}
		
		return ForcedUpdateInfo;
	}

	public int getisShowPrivacy()
	{
		// Unlike the string getters, this and the other int switches below query the table on
		// every call instead of caching.
		String temp=get("isShowPrivacy");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			isShowPrivacy=Integer.parseInt(temp);
		}
		return isShowPrivacy;
	}

	public int getPaymentModeRuleStatus()
	{
		String temp=get("PaymentModeRuleStatus");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			PaymentModeRuleStatus=Integer.parseInt(temp);
		}
		return PaymentModeRuleStatus;
	}

	public String getPaymentModeRuleUrl()
	{
		if(PaymentModeRuleUrl==null || PaymentModeRuleUrl.equals("") || PaymentModeRuleUrl.length()==0)
		{
			PaymentModeRuleUrl=get("PaymentModeRuleUrl");
		}
		
		return PaymentModeRuleUrl;
	}

	public String getPaymentModeRule()
	{
		
		if(PaymentModeRule==null || PaymentModeRule.equals("") || PaymentModeRule.length()==0)
		{
			PaymentModeRule=get("PaymentModeRule");
		}
		
		return PaymentModeRule;
	}
	/**
	 * 微信登陆开关
	 */
	public int getisOpenWechat()
	{
		String temp=get("isOpenWechat");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			isOpenWechat=Integer.parseInt(temp);
		}
		return isOpenWechat;
	}
	/**
	 * 微信登陆灰度版本屏蔽
	 */
	public String getundisplayWechatVersion()
	{
		if(undisplayWechatVersion==null || undisplayWechatVersion.equals("") || undisplayWechatVersion.length()==0)
		{
			undisplayWechatVersion=get("undisplayWechatVersion");
		}
		
		return undisplayWechatVersion;
	}
	public int getOpenRegister()
	{
		// A blank or missing row returns the last value parsed in this process, or the initializer
		// 1 if none has been parsed yet.
		String temp=get("OpenRegister");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenRegister=Integer.parseInt(temp);
		}
		return OpenRegister;
	}

	public int getOpenGuest()
	{
		String temp=get("OpenGuest");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenGuest=Integer.parseInt(temp);
		}
		return OpenGuest;
	}
	
	public int getOpenFloatMenu()
	{
		String temp=get("OpenFloatMenu");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenFloatMenu=Integer.parseInt(temp);
		}
		return OpenFloatMenu;
	}
	
	public int getOpenFloatMenu_Web()
	{
		String temp=get("OpenFloatMenu_Web");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenFloatMenu_Web=Integer.parseInt(temp);
		}
		return OpenFloatMenu_Web;
	}	
	public int getOpenFloatMenu_User()
	{
		String temp=get("OpenFloatMenu_User");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenFloatMenu_User=Integer.parseInt(temp);
		}
		return OpenFloatMenu_User;
	}
	public int getOpenFloatMenu_Payment()
	{
		String temp=get("OpenFloatMenu_Payment");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenFloatMenu_Payment=Integer.parseInt(temp);
		}
		return OpenFloatMenu_Payment;
	}
	public int getOpenFloatMenu_CustomerService()
	{
		String temp=get("OpenFloatMenu_CustomerService");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenFloatMenu_CustomerService=Integer.parseInt(temp);
		}
		return OpenFloatMenu_CustomerService;
	}
	public int getOpenFloatMenu_FBGroup()
	{
		String temp=get("OpenFloatMenu_FBGroup");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenFloatMenu_FBGroup=Integer.parseInt(temp);
		}
		return OpenFloatMenu_FBGroup;
	}	
	public String getOpenFloatMenu_WebURL()
	{
		
		if(OpenFloatMenu_WebURL==null || OpenFloatMenu_WebURL.equals("") || OpenFloatMenu_WebURL.length()==0)
		{
			OpenFloatMenu_WebURL=get("OpenFloatMenu_WebURL");	
		}
		
		return OpenFloatMenu_WebURL;
	}
	
	public String getOpenFloatMenu_CustomerServiceURL()
	{
		
		if(OpenFloatMenu_CustomerServiceURL==null || OpenFloatMenu_CustomerServiceURL.equals("") || OpenFloatMenu_CustomerServiceURL.length()==0)
		{
			OpenFloatMenu_CustomerServiceURL=get("OpenFloatMenu_CustomerServiceURL");	
		}
		
		return OpenFloatMenu_CustomerServiceURL;
	}
	
	public String getOpenFloatMenu_FBGroupURL()
	{
		
		if(OpenFloatMenu_FBGroupURL==null || OpenFloatMenu_FBGroupURL.equals("") || OpenFloatMenu_FBGroupURL.length()==0)
		{
			OpenFloatMenu_FBGroupURL=get("OpenFloatMenu_FBGroupURL");	
		}
		
		return OpenFloatMenu_FBGroupURL;
	}
	
	public String getFBPermissions()
	{
		if(FBPermissions==null || FBPermissions.equals("") || FBPermissions.length()==0)
		{
			FBPermissions=get("FBPermissions");
		}
		
		return FBPermissions;
	}

	public int getOpenLogTopupEvents()
	{
		String temp=get("OpenLogTopupEvents");
		
		if(temp!=null && !temp.equals("") && temp.trim().length()>0)
		{
			OpenLogTopupEvents=Integer.parseInt(temp);
		}
		return OpenLogTopupEvents;
	}

	public String printConfig()
	{
		StringBuffer Confing=new StringBuffer();		
		SqliteBase gmsqlite=getDB();	
		List<Map<String,String>> list=gmsqlite.getList(gmsqlite.GetFieldsString(), null, null, null);
		
		for( int i=0;i<list.size();i++)
		{
		    // Each row becomes one CRLF-terminated line; rows (A,1) and (B,2) give
		    // "A=1\r\nB=2\r\n".
		    Confing.append(String.format("%s=%s\r\n", list.get(i).get("GMKey"),list.get(i).get("GMValue")));
		}		
		return Confing.toString();
	}

	/**
	 * Each row's GMKey maps to its GMValue; a key in a later row replaces the same key from an
	 * earlier row.
	 */
	public Map<String, String> getConfig()
	{
		SqliteBase gmsqlite=getDB();		
		Map<String,String> Config=new HashMap<String,String>();
		List<Map<String,String>> list=gmsqlite.getList(gmsqlite.GetFieldsString(), null, null, null);
	
		for(int i=0;i<list.size();i++)
		{
			Config.put(list.get(i).get("GMKey"), list.get(i).get("GMValue"));
		}
		return Config;
	}

	public boolean set(String Key, String Value)
	{
		boolean Result=false;
		long NoQuery=0;		
		SqliteBase gmsqlite=getDB();	
		// Existence is checked first so a key keeps one row that is updated in place; the check
		// and the write are separate calls on separate SqliteBase objects.
		if(ExistsKey(Key))
		{
			ContentValues cv=new ContentValues();
			cv.put("GMValue", Value);
			String[] args={ String.valueOf(Key)};
			// Here the key is bound through the ? placeholder, whereas get and ExistsKey put it
			// into a quoted literal with doubled quotes.
			NoQuery=gmsqlite.Update("GMKey=?", args, cv);
		}
		else
		{
			ContentValues cv=new ContentValues();
			cv.put("GMKey", Key);
			cv.put("GMValue", Value);
			NoQuery=gmsqlite.Insert(cv);
		}
		
		// Only a positive return from Update or Insert counts as success; the boolean gives no
		// further detail when it is false.
		if(NoQuery >0)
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
		// A missing row gives "" rather than null, which is what the getters' empty checks rely
		// on.
		if(data!=null && data.size()!=0)
		{
			return data.get("GMValue");
		}
		else
		{
			return "";
		}
		
	}
	
	private boolean ExistsKey(String key)
	{		
		SqliteBase gmsqlite=getDB();
		
		return gmsqlite.Exists(String.format("GMKey='%s'", String.valueOf(key).replace("'", "''")));
	}
}
