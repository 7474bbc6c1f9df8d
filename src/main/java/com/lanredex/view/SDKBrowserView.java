/*
 * Shows the sdk_browser layout, loads a given URL into its webView control and reports when the
 * page's close control is pressed. The constructor runs show before OpenWebView, because the web
 * view is found inside the layout that show inflates. Back and close are both disabled in the base
 * class, so a btnClose in this layout is hidden. Closing goes through the GMWebView close listener
 * instead.
 */
package com.lanredex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.module.GMWebView;

public class SDKBrowserView extends SDKBaseView {

    private GMWebView _webView;
    private GMInterface.SDKBrowserCallback _cb;

    public SDKBrowserView(Context mContext, String URL) {
        // With no callback given, closing the page only closes the panel.
        this(mContext, URL, null);
    }

    public SDKBrowserView(Context mContext, String URL, GMInterface.SDKBrowserCallback cb) {
        super(mContext, "sdk_browser", false, false);
        super.show();
        _cb = cb;
        OpenWebView(URL);
    }

    /**
     * Turns on JavaScript, a wide viewport and single-column layout, exposes this object to page
     * scripts, starts loading the URL, and then installs the page client and the close listener.
     */
    @JavascriptInterface
    private void OpenWebView(String Url) {
        _webView = _view.findViewById(Res.Id(mContext, "webView"));
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.requestFocusFromTouch();
        _webView.getSettings().setDefaultTextEncodingName("utf-8");
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);

        _webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this object through the global name Android_self.
        _webView.addJavascriptInterface(this, "Android_self");
        _webView.loadUrl(Url);

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every navigation inside this
                // same web view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("OpenWebView", "web onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("OpenWebView", "web onPageFinished");
                super.onPageFinished(view, url);
            }

        });

        Log.i("OpenWebView", "GMLog: " + Url);

        _webView.setCloseListener(new GMWebView.GMWebBtnCloseListener() {
            @Override
            public void onClick() {

                // close runs first, and then the optional callback is told.
                close();
                if (_cb != null) _cb.onClose();
            }

        });

    }

}
