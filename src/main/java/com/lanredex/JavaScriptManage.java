/*
 * Bridges a WebView page to native actions. Its public methods are exposed to page JavaScript
 * through @JavascriptInterface, and results go back to the page through Js, which runs a script
 * string in the same WebView. Facebook link sharing, opening a browser or a Facebook page, and
 * launching apps all start activities from the stored context. The share dialog and callback
 * manager are static, so each new instance replaces them. Share results only arrive once the host
 * forwards onActivityResult to FBCallbackManager, as SDKApp.onActivityResult does.
 */
package com.lanredex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URLEncoder;

public class JavaScriptManage {
    private Context mContext;
    private WebView webView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * initializes this class; Js depends on that being the WebView's thread.
     */
    static Handler mHandler = new Handler();
    static ShareDialog  FBShareDialog;

    /**
     * Read by SDKApp.onActivityResult and replaced by every constructor call, so activity results
     * go to the manager of the newest instance.
     */
    static CallbackManager FBCallbackManager;


    public JavaScriptManage(Context mContext, WebView webView) {
        this.mContext = mContext;
        this.webView = webView;
        // The cast requires mContext to be an Activity; any other Context makes the constructor
        // throw ClassCastException.
        FBShareDialog = new ShareDialog((Activity) mContext);
        FBCallbackManager = CallbackManager.Factory.create();
    }


    @JavascriptInterface
    public void FBShare(String Title, String Description,String ImageUrl,String ContentUrl) {
        // When the dialog cannot show link content, the method returns without any callback to the
        // page.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(Title)
                    .setContentDescription(Description)
                    .setImageUrl(Uri.parse(ImageUrl))
                    .setContentUrl(Uri.parse(ContentUrl))
                    .build();
                FBShareDialog.show(linkContent);
            // The page learns the outcome through mqfblike.sharecallback: 1 for success and 0 for
            // both cancel and error, so the page cannot tell those two apart.
            FBShareDialog.registerCallback(FBCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("FBShare","GMLog:  share success");
                    Js("mqfblike.sharecallback(1)");
                }

                @Override
                public void onCancel() {
                    Log.d("FBShare","GMLog:  share cancel");
                    Js("mqfblike.sharecallback(0)");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("FBShare","GMLog:  share error");
                    Js("mqfblike.sharecallback(0)");
                }
            });
        }
    }

    @JavascriptInterface
    public void FBInvite(String appLinkUrl, String ImageUrl) {
    }

    /**
     * 呼叫瀏覽器開啟
     *
     * @param URL 連結網址
     */
    @JavascriptInterface
    public void OpenBrowser(final String URL) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(URL);
        intent.setData(content_url);
        // Targets one fixed browser component; the catch below handles devices that lack it.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No such browser on this device: the default one opens the page.
            OpenDefaultBrowser(URL);
        }
    }


    /**
     * 呼叫預設瀏覽器開啟(不指定瀏覽器)
     *
     * @param URL 連結網址
     */
    @JavascriptInterface
    public void OpenDefaultBrowser(final String URL) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(URL);
        intent.setData(content_url);
        // Unlike OpenBrowser there is no catch, so an ActivityNotFoundException for a URL that no
        // app can view reaches the caller.
        mContext.startActivity(intent);
    }

    /**
     * 開啟FB粉專，未安裝FB時改用瀏覽器開啟
     *
     * @param URL 粉專網址
     */
    @JavascriptInterface
    public void OpenFBPage(String URL) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // getPackageInfo throws PackageManager.NameNotFoundException when the Facebook app is
            // absent, which sends control to the catch.
            pm.getPackageInfo("com.facebook.katana", 0);
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String FacebookPageURL = String.format("fb://facewebmodal/f?href=%s", URLEncoder.encode(URL, "utf-8"));
            facebookIntent.setData(Uri.parse(FacebookPageURL));
            mContext.startActivity(facebookIntent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(URL));
            mContext.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void OpenApp(String PackageName) {
        comm.StartApp(mContext, PackageName);
    }

    @JavascriptInterface
    public void Js(final String Method) {
        // @JavascriptInterface methods run on a WebView background thread, but WebView calls
        // belong on its UI thread, so the load is posted rather than run here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Method must be a complete script expression; for example,
                // Js("mqfblike.sharecallback(1)") loads javascript:mqfblike.sharecallback(1).
                webView.loadUrl("javascript:" + Method);
            }
        });
    }
}
