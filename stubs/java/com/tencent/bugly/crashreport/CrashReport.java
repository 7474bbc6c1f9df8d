/*
 * Stand-in for the com.tencent.bugly crash-report library used by this SDK. Nothing is sent
 * anywhere: initCrashReport keeps the app id and strategy and installs (once) a default
 * uncaught-exception handler that logs the crash, tag "CrashReport" at error level, with the
 * app id, channel, version, package name and device id, then hands it on to the previous
 * default handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private static String appId;
    private static UserStrategy strategy;
    private static boolean handlerInstalled = false;

    private CrashReport() {
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug,
                                                    UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
        Log.i(TAG, "initCrashReport appId=" + appId + " (crashes are only logged here)");
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                UserStrategy s = CrashReport.strategy;
                Log.e(TAG, "crash in thread " + thread.getName()
                        + ": appId=" + CrashReport.appId
                        + ", channel=" + (s == null ? null : s.appChannel)
                        + ", version=" + (s == null ? null : s.appVersion)
                        + ", package=" + (s == null ? null : s.appPackageName)
                        + ", deviceId=" + (s == null ? null : s.deviceId), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public static class UserStrategy {
        private String appChannel;
        private String appVersion;
        private String appPackageName;
        private String deviceId;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setDeviceID(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
