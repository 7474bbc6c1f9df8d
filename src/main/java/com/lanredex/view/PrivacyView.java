/*
 * Shows a privacy statement picked by the device's country, with the app name filled in, and calls
 * the callback's Agree when the agree button is pressed, then closes.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.View;

import com.lanredex.GMInterface;
import com.lanredex.comm;

import java.util.Locale;

public class PrivacyView extends SDKBaseView {
    private GMInterface.PrivacyCallback _cb;

    // 私隱聲明
    public PrivacyView(Context mContext, GMInterface.PrivacyCallback cb) {
        super(mContext,"sdk_privacyview",false,false,true);

        super.show();

        _cb = cb;
        InitControl();
    }

    private void InitControl(){
        String FileName; // 私隱文本
        // 根據國家判斷要用哪個檔案~
        String Country = Locale.getDefault().getCountry().toUpperCase();
        // The country comes from the default locale; "MY" reuses the Chinese CN text, and any
        // unlisted country, such as "US", gets privacy_EN.txt.
        switch (Country) {
            case "TW": // 台灣
                FileName = "privacy_TW.txt";
                break;
            case "HK": // 香港
                FileName = "privacy_HK.txt";
                break;
            case "CN": // 大陸
                FileName = "privacy_CN.txt";
                break;
            case "MY": // 馬來
                FileName = "privacy_CN.txt"; // 馬來 用中文
                break;
            default:
                FileName = "privacy_EN.txt";
                break;
        }

        // 取得文本
        String PrivacyTXT = comm.getAssetsFile(mContext,"SDK/" + FileName);
        // Every "{TITLE}" placeholder in the text is replaced with the app's name.
        PrivacyTXT = PrivacyTXT.replace("{TITLE}",comm.getAppName(mContext));
        getEditText("txtPrivacy").setText(PrivacyTXT);

        // Agree is the only callback this view calls; it is called before the view closes.
        setOnClick("btnAgree", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _cb.Agree(); // 回調同意~
                close();
            }
        });
    }
}
