/*
 * Hands a payment to an external token app. If the app's package is installed, it launches the
 * configured activity for a result. Otherwise it downloads the APK, opens the system installer and
 * polls once a second for the install, relaunching the payment when the app appears. The package
 * name, activity name and download URL come from AppConfig into static fields, so they are read
 * once and shared by all instances, and the context given must be an Activity because Start casts
 * it.
 */
package com.lanredex.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanredex.AppConfig;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.module.dialog.GMDialog;

import java.io.File;

public class Comm_TokenApp {
    private Context mContext;
    private AppConfig _config;
    private GMDialog _dialog;
    /**
     * Filled from AppConfig by the first constructor that finds each value null or empty; later
     * instances reuse what is already there.
     */
    private static String TokenAppPackage = null,TokenAppView = null,TokenAppDownloadUrl = null;
    public Comm_TokenApp(Context context){
        mContext = context;
        _config = new AppConfig(context);
        _dialog = new GMDialog(context);
        if(TokenAppPackage == null || TokenAppPackage.length() == 0 || TokenAppPackage.equals("")){
            TokenAppPackage = _config.get("TokenAppPackage");
        }
        if(TokenAppView == null || TokenAppView.length() == 0 || TokenAppView.equals("")){
            TokenAppView  = _config.get("TokenAppView");
        }
        if(TokenAppDownloadUrl == null || TokenAppDownloadUrl.length() == 0 || TokenAppDownloadUrl.equals("")){
            TokenAppDownloadUrl  = _config.get("TokenAppDownloadUrl");
        }
    }
    /**
     * True when the configured token app package is installed, as reported by comm.checkApk.
     */
    public boolean InstallCheck(){
        return comm.checkApk(mContext,TokenAppPackage);
    }



    /**
     * 启动令牌支付的Activity
     */
    private String ItemCode = "";
    private String OrderSN = "";
    /**
     * Request code the host Activity receives in onActivityResult when the token app returns.
     */
    public static final int TokenApp_RequestCode = 1234;
    /**
     * Saves the item and order first so that a later retry from checkIntallApp repeats the same
     * payment. It then either starts the explicit token app component with OrderSN and ItemCode as
     * extras, or shows the install prompt and begins the download.
     */
    public void Start(String ItemCode,String OrderSN){
        this.ItemCode = ItemCode;
        this.OrderSN  = OrderSN;
        Log.i("GMComm_TokenApp","GMLog:  令牌支付开始，检查是否安装令牌App");
        if(comm.checkApk(mContext,TokenAppPackage)){
            Log.i("GMComm_TokenApp","GMLog:  已经安装令牌App，发起支付");
            ComponentName componentName = new ComponentName(TokenAppPackage,TokenAppView);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("OrderSN",OrderSN);
            bundle.putString("ItemCode",ItemCode);
            intent.putExtras(bundle);
            intent.setComponent(componentName);
            ((Activity)mContext).startActivityForResult(intent,TokenApp_RequestCode);
        }else{
            Log.i("GMComm_TokenApp","GMLog:  没有安装令牌App，进行下载");
            _dialog.task(Res.getString(mContext,"installtoken"));
            Donwload_TokenApp();
        }
    }

    /**
     * 在线下载令牌App，并且在下载完成以后约60秒内，监控是否已经安装了令牌App，如果已经安装了令牌App，需要自动发起请求到令牌App
     */
    private void Donwload_TokenApp(){
        // With a null or empty download URL nothing is downloaded and no polling starts; only the
        // prompt from Start remains.
        if(TokenAppDownloadUrl != null && TokenAppDownloadUrl.length() != 0 && !TokenAppDownloadUrl.equals("")){
            Log.i("GMComm_TokenApp","GMLog:  开始下载令牌App");
            // Horizontal, non-cancellable progress bar from 0 to 100, which DownloadFile updates
            // with percentages and dismisses when finished.
            ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(Res.getString(mContext,"ExitTitle"));
            progressDialog.setMessage("downloading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            DownloadFile downloadFile = new DownloadFile(progressDialog,new DownloadFile.DownloadResult(){
                // Runs on the UI thread after the download finishes; a null file means the
                // download failed, so no installer is opened and no polling begins.
                public void onEnd(File file){
                    Log.i("GMComm_TokenApp","GMLog:  下载完毕，即将打开文件");
                    //实现自动安装
                    if(file != null){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                        // The counter is reset before polling so that each finished download gets
                        // the full run of checks.
                        CheckCount = 0;
                        checkIntallApp();
                    }
                }
            });
            downloadFile.execute(TokenAppDownloadUrl);
        }
    }

    private int CheckCount = 0;
    /**
     * Delay in milliseconds between install checks.
     */
    private int CheckRunTime = 1000;
    /**
     * Created during construction, so it posts to that thread's Looper; the object must therefore
     * be constructed on a thread that has one, such as the main thread.
     */
    private Handler check_handler = new Handler();
    /**
     * 递归
     */
    private void checkIntallApp(){
        // Checks run with counts 1 through 61, each about a second apart, and once the 61st check
        // fails this branch shows the NetworkError message, roughly 61 seconds after the download
        // ends.
        if(CheckCount > 60){
            _dialog.task(Res.getString(mContext,"NetworkError"));
        }else{
            check_handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // Incremented before the check so that the limit test in the next
                    // checkIntallApp call counts this attempt.
                    CheckCount ++;
                    try {
                        Log.i("GMComm_TokenApp","GMLog:  下载完成，监控是否安装令牌App，检查次数："+ CheckCount);
                        if (comm.checkApk(mContext, TokenAppPackage)) {
                            Log.i("GMComm_TokenApp","GMLog:  令牌App已安装，检查次数："+ CheckCount + "，自动发起支付请求");
                            // Once the app is installed, Start relaunches the payment with the
                            // saved item and order, and no further check is scheduled.
                            Start(ItemCode,OrderSN);
                        }else{
                            checkIntallApp();
                        }
                    } catch (Exception e) {
                        // An exception ends the polling because no new check is posted from here.
                        Log.i("GMComm_TokenApp","GMLog:  check_runnable Error="+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, CheckRunTime);
        }
    }
}
