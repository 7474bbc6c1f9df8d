/*
 * Starts Tencent Bugly crash reporting and records in a static flag that it has been started.
 */
package com.lanredex.tools;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Comm_Bugly {
	
    public static boolean isConfig = false;
    
	public static void initCrashReport(Context mContext,String AppId, CrashReport.UserStrategy strategy) {
		CrashReport.initCrashReport(mContext, AppId, false, strategy);
		isConfig = true;
	}
}
