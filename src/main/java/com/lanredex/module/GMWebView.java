/*
 * A WebView that draws, as its own child views, a horizontal progress bar along the top and an
 * overlay menu bar with back, forward, refresh, share and close buttons. The constructor builds
 * both and installs a WebChromeClient that feeds page-load progress to the bar. onScrollChanged
 * moves the bar and the menu to the current scroll offset, so they stay over the visible area
 * while the page scrolls. Public setters change the menu's position, background and button images;
 * the close button finishes the host Activity unless a listener is set.
 */
package com.lanredex.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanredex.Res;

/**
 * 介绍:  支持简单的网页浏览功能
 */
public class GMWebView extends WebView {
    private Context mContext;
    private RelativeLayout mMainLayout;
    private RelativeLayout mMenuLayout;
    private ProgressBar mProgressBar;
    private Button btnBack, btnGo, btnRefresh, btnShare, btnClose;
    private GMWebBtnCloseListener _btnCloseListener;

    public GMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The progress bar is added before the menu layout, so the menu is drawn above it where
        // they overlap.
        setWebViewProgressBar();
        setMainMenuBotton();
        setWebChromeClient(new WebChromeClient());
    }

    private void setWebViewProgressBar() {
        //进度条
        mProgressBar = new ProgressBar(mContext, null, Res.attr(mContext, "progressBarStyleHorizontal"));
        // Full-width bar 20 px tall; the max of 100 matches the 0–100 range that onProgressChanged
        // reports.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20);
        mProgressBar.setLayoutParams(layoutParams);//设置进度条的布局参数
        mProgressBar.setMax(100);//设置进度条的最大值
        this.addView(mProgressBar);
    }

    /**
     * Named like the platform class it extends; the constructor's new WebChromeClient() resolves
     * to this inner class.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("ProgressWebView", "GMLog:  WebView Progres:" + newProgress + "%");
            // At 100 the bar is hidden; any lower value shows it again, so a new page load brings
            // it back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(GONE);
            } else {
                if (mProgressBar.getVisibility() == GONE){
                    mProgressBar.setVisibility(VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    private void setMainMenuBotton() {
        mMainLayout = new RelativeLayout(mContext);
        // Full-size container that holds the menu bar and moves with the scroll offset; the menu
        // bar is positioned inside it by RelativeLayout rules.
        RelativeLayout.LayoutParams MainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMainLayout.setLayoutParams(MainParams);
        mMenuLayout = new RelativeLayout(mContext);
        // Black at alpha 200 of 255, so the page stays faintly visible behind the bar.
        mMenuLayout.setBackgroundColor(Color.parseColor("#000000"));
        mMenuLayout.getBackground().setAlpha(200);
        mMenuLayout.setGravity(Gravity.BOTTOM);

        RelativeLayout.LayoutParams MenuParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, 80);
        MenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMenuLayout.setLayoutParams(MenuParams);
        //Button btnBack
        btnBack = new Button(mContext);
        btnBack.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_back")));
        // Left-aligned buttons are 50 px square and sit at start margins 50, 250, 450 and 650,
        // leaving 150 px between buttons, each 15 px above the bar's bottom.
        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(50, 50);
        tempParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tempParams.setMarginStart(50); // 距离左边的距离
        tempParams.setMargins(0, 0, 0, 15);
        btnBack.setLayoutParams(tempParams);
        btnBack.setGravity(Gravity.CENTER);
        btnBack.setOnClickListener(btnBack_Event);
        mMenuLayout.addView(btnBack);
        //Button btnGo
        btnGo = new Button(mContext);
        btnGo.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_go")));
        RelativeLayout.LayoutParams tempParams1 = new RelativeLayout.LayoutParams(50, 50);
        tempParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tempParams1.setMarginStart(250); // 距离左边的距离
        tempParams1.setMargins(0, 0, 0, 15);
        btnGo.setLayoutParams(tempParams1);
        btnGo.setGravity(Gravity.CENTER);
        btnGo.setOnClickListener(btnGo_Event);
        mMenuLayout.addView(btnGo);
        //Button btnRefresh
        btnRefresh = new Button(mContext);
        btnRefresh.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_refresh")));
        RelativeLayout.LayoutParams tempParams2 = new RelativeLayout.LayoutParams(50, 50);
        tempParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tempParams2.setMarginStart(450); // 距离左边的距离
        tempParams2.setMargins(0, 0, 0, 15);
        btnRefresh.setLayoutParams(tempParams2);
        btnRefresh.setGravity(Gravity.CENTER);
        btnRefresh.setOnClickListener(btnRefresh_Event);
        mMenuLayout.addView(btnRefresh);
        //Button btnShare
        btnShare = new Button(mContext);
        btnShare.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_share")));
        RelativeLayout.LayoutParams tempParams3 = new RelativeLayout.LayoutParams(50, 50);
        tempParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tempParams3.setMarginStart(650); // 距离左边的距离
        tempParams3.setMargins(0, 0, 0, 15);
        btnShare.setLayoutParams(tempParams3);
        btnShare.setGravity(Gravity.CENTER);
        btnShare.setOnClickListener(btnShare_Event);
        // Share starts hidden; only setButtonShare(true) shows it.
        btnShare.setVisibility(GONE);
        mMenuLayout.addView(btnShare);
        //Button btnClose
        btnClose = new Button(mContext);
        btnClose.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_close")));
        RelativeLayout.LayoutParams btnCloseParams = new RelativeLayout.LayoutParams(50, 50);
        // Close is anchored to the right edge instead, so it stays at the far end whatever the
        // width.
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnCloseParams.setMarginEnd(50); // 距离右边的距离
        btnCloseParams.setMargins(0, 0, 0, 15);
        btnClose.setGravity(Gravity.CENTER);
        btnClose.setLayoutParams(btnCloseParams);
        btnClose.setOnClickListener(btnClose_Event);
        mMenuLayout.addView(btnClose);

        mMainLayout.addView(mMenuLayout);
        this.addView(mMainLayout);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //WebView滚动时跟随滚动位置，将ProgressBar的位置保持在顶部
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        // Offsets equal the scroll position, so after scrolling to t = 600 the bar sits at y =
        // 600, the top of the visible area.
        lp.x = l;
        lp.y = t;
        mProgressBar.setLayoutParams(lp);
        //菜单布局同样跟随滚动位置
        AbsoluteLayout.LayoutParams MainParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, l, t);
        mMainLayout.setLayoutParams(MainParams);
    }

    //********************************************
    //Method
    //********************************************

    public void setMenuTop(boolean isTop) {
        // Each call builds new params, so the bar keeps its 80 px height and full width whichever
        // edge is chosen.
        if (isTop) {
            RelativeLayout.LayoutParams MenuParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, 80);
            MenuParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mMenuLayout.setLayoutParams(MenuParams);
        } else {
            RelativeLayout.LayoutParams MenuParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, 80);
            MenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mMenuLayout.setLayoutParams(MenuParams);
        }
    }

    /**
     * Takes a string that Color.parseColor accepts, such as "#000000"; a malformed string throws
     * IllegalArgumentException.
     */
    public void setMenuBackgroundColor(String color) {
        mMenuLayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Alpha from 0 to 255 is applied to whatever drawable is the background at the time of the
     * call.
     */
    public void setMenuBackgroundAlpha(int alpha) {
        mMenuLayout.getBackground().setAlpha(alpha);
    }

    /**
     * Takes a drawable resource id that replaces the current background.
     */
    public void setMenuBackgroundImage(int Resource) {
        mMenuLayout.setBackgroundResource(Resource);
    }

    /**
     * Only swaps the image between the normal and the "_false" drawable; the click listener stays
     * attached either way.
     */
    public void setButtonBackPress(boolean canPress) {
        if (canPress) {
            btnBack.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_back")));
        } else {
            btnBack.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_back_false")));
        }
    }

    public void setButtonGoPress(boolean canPress) {
        if (canPress) {
            btnGo.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_go")));
        } else {
            btnGo.setBackground(mContext.getResources().getDrawable(Res.drawable(mContext, "sdk_browser_go_false")));
        }
    }

    public void setButtonShare(boolean display) {
        if (display) {
            btnShare.setVisibility(VISIBLE);
        } else {
            btnShare.setVisibility(GONE);
        }
    }

    //********************************************
    //Listener
    //********************************************

    protected OnClickListener btnBack_Event = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page's apppay.pageTransfer(-1) runs in the current page before any history step,
            // and it runs even when there is no page to go back to.
            loadUrl("javascript:apppay.pageTransfer(-1)");
            if (canGoBack()) {
                goBack();
            }
        }
    };
    protected OnClickListener btnGo_Event = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same pattern as back, with +1 and forward history.
            loadUrl("javascript:apppay.pageTransfer(1)");
            if (canGoForward()) {
                goForward();
            }
        }
    };
    protected OnClickListener btnRefresh_Event = new OnClickListener() {
        @Override
        public void onClick(View v) {
            reload();
        }
    };
    protected OnClickListener btnShare_Event = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    protected OnClickListener btnClose_Event = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the Context is cast to Activity and finished, so a view built on
            // a non-Activity Context needs setCloseListener.
            if (_btnCloseListener == null) {
                ((Activity) mContext).finish();
            } else {
                _btnCloseListener.onClick();
            }
        }
    };

    /**
     * Passing null restores the default of finishing the Activity.
     */
    public void setCloseListener(GMWebBtnCloseListener btnCloseListener) {
        this._btnCloseListener = btnCloseListener;
    }

    public interface GMWebBtnCloseListener {
        void onClick();
    }
}
