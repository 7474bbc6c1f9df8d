/*
 * Bridges a Unity game to the SDKApp login and payment SDK. Unity calls the public methods on this
 * activity, which forward to SDKApp with the stored context. The callbacks report results back as
 * messages to the GameManager object. onCreate must run first, since it sets the context both
 * calls pass.
 */
package com.rennonix.ynsngame.ekiplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.SDKApp;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    private Context mContext;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  添加 EkiPlay 需要的代码   ------------------
        
        //  绑定参数定义     
        mContext = this;
    }    

    public void startEkiPlayLogin(){
        SDKApp.Login(mContext, "", new GMInterface.LoginCallback() {
            @Override
            public void onSuccess(String userId, String userSign, EnumDT.ENUserType userType) {
                // Unity receives a single string, userSign then userId joined by '|'.
                UnityPlayer.UnitySendMessage("GameManager", "EkiPlayLoginSucCallBack",userSign+"|"+userId);
            }
        });
    }

    /**
     * Payment takes money before extinfo, unlike this method's parameter order, while money2 goes
     * after the callback, followed by 0L and 0.
     */
    public void startEkiPlayPay(String order, String product,String zoneID,String seat,String seatname,String extinfo,int money,int money2){
        SDKApp.Payment(mContext, order, product,zoneID,seat,seatname,money,extinfo, new GMInterface.PayCallback() {
            @Override
            public void onSuccess(String s) {
                // Success and error pass the SDK's string on unchanged, to separate Unity methods.
                UnityPlayer.UnitySendMessage("GameManager", "EkiPlayPayOver",s);
            }

            @Override
            public void onError(String s) {
                UnityPlayer.UnitySendMessage("GameManager", "EkiPlayPayFail",s);
            }
        }, money2, 0L, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is also handed to SDKApp, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        // Add by EkiPlay SDK进行活动回调 -----------
        SDKApp.onActivityResult(requestCode, resultCode, data);
    }
}
