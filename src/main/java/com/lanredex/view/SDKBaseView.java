/*
 * Shows full-screen panels, each built from a named layout and added to the window manager as a
 * sub-window. All instances share one window manager and one map of open views. Showing a panel
 * hides every view already shown, and closing one reveals the view at the tail of the map. Windows
 * are added and removed inside tasks posted through comm.postMainThread. Subclasses call show in
 * their constructor before any control lookup, because every lookup helper reads the _view that
 * show inflates.
 */
package com.lanredex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The window manager and view map are static, so one panel's close can remove another panel's
 * window: when only one entry is left, close falls through to closeAll.
 */
public class SDKBaseView {

    //窗口管理
    protected static WindowManager mWindowManager;
    /**
     * Keyed by layout name in insertion order, so the last entry is the most recently shown view.
     * Showing the same name twice replaces that name's entry and removes its earlier window.
     */
    protected static LinkedHashMap<String, View> _viewList;

    //上下文
    protected Context mContext;
    //View层
    protected View _view;
    //View名称 - 布局名
    protected String _name;

    //能否返回
    protected boolean _canBack = true;
    //能否关闭
    protected boolean _canClose = true;
    //是否可点击外部关闭
    protected boolean _outsideTouchable = false;
    //窗口动画
    protected String _view_anim = "view_anim";

    /**
     * A non-empty anim replaces the default "view_anim" style name, and an empty one keeps the
     * default; anim must not be null, since equals is called on it.
     */
    protected SDKBaseView(Context context, String name, boolean canBack, boolean canClose, boolean outsideTouchable, String anim) {
        _name = name;
        mContext = context;
        _canBack = canBack;
        _canClose = canClose;
        _outsideTouchable = outsideTouchable;
        if (!anim.equals("")) _view_anim = anim;
    }

    /**
     * Defaults are back and close allowed and outside touches ignored; the five-argument
     * constructor then keeps the default animation.
     */
    protected SDKBaseView(Context context, String name) {
        this(context, name, true, true, false);
    }

    protected SDKBaseView(Context context, String name, boolean canBack, boolean canClose) {
        this(context, name, canBack, canClose, false, "");
    }

    protected SDKBaseView(Context context, String name, boolean canBack, boolean canClose, boolean outsideTouchable) {
        this(context, name, canBack, canClose, outsideTouchable, "");
    }

    protected void show() {
        // Each call inflates a fresh copy of the layout, so controls fetched before a second show
        // belong to the earlier view.
        _view = LayoutInflater.from(mContext).inflate(Res.layout(mContext, _name), null);

        if (_viewList == null) _viewList = new LinkedHashMap<>();

        // Earlier panels are only hidden, not detached, so their windows stay in the window
        // manager.
        for (View v : _viewList.values()) v.setVisibility(View.GONE);

        // Closes the panel when a touch lands inside the root's visible area but outside the first
        // child's hit rect. For example, with a child spanning (100,300)-(980,1200), a touch at
        // (50,50) closes the panel if _outsideTouchable is set. Every touch is consumed either
        // way. The root must be a ViewGroup with at least one child.
        _view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                Rect rectView = new Rect();
                v.getGlobalVisibleRect(rect);
                ViewGroup vg = (ViewGroup) v;
                View vChildView = vg.getChildAt(0);
                vChildView.getHitRect(rectView);
                if (!rectView.contains(x, y) && rect.contains(x, y)) {
                    if (_outsideTouchable) close();
                }
                return true;
            }
        });

        // A view shown again under the same name takes the place of the earlier window.
        final View old = _viewList.put(_name, _view);

        // This call must come after _view is assigned, because it looks up btnClose inside the new
        // view.
        BtnClose_Event();

        if (mWindowManager == null)
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams mWMParams = new WindowManager.LayoutParams();

        mWMParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        // FLAG_NOT_TOUCH_MODAL passes touches outside this window's bounds to the windows behind
        // it, and MATCH_PARENT in both directions makes the window cover the screen.
        mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWMParams.format = PixelFormat.TRANSLUCENT;
        mWMParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWMParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWMParams.gravity = Gravity.CENTER;
        mWMParams.alpha = 1f;
        mWMParams.windowAnimations = Res.style(mContext, _view_anim);

        comm.postMainThread(new GMInterface.MainTheardCallback
                () {
            @Override
            public void run() {
                // The replaced window is removed before the new one is added, so two copies of one
                // layout never stack. The attachment check skips an old view that is not currently
                // attached.
                if (old != null && old.isAttachedToWindow()) mWindowManager.removeViewImmediate(old);
                mWindowManager.addView(_view, mWMParams);
            }
        });
    }

    /**
     * With one entry, everything closes at once. Otherwise this entry is removed and the map's
     * tail is shown again. _viewList is created in show, so close must follow show.
     */
    protected void close() {
        if (_viewList.size() == 1)
            closeAll();
        else
        if (mWindowManager != null && _view != null && _name != null)
            comm.postMainThread(new GMInterface.MainTheardCallback() {
                @Override
                public void run() {
                    // The map entry is removed inside the posted task, so a close that runs
                    // earlier still counts this panel in size().
                    _viewList.remove(_name);
                    mWindowManager.removeViewImmediate(_view);

                    if (_viewList != null || _viewList.size() > 0) {
                        // LinkedHashMap keeps the first insertion position when a key is put
                        // again. After showing A, B and C and closing C, B becomes visible. If B
                        // is closed while C is on top, C is the tail and stays as it is.
                        Map.Entry<String, View> nt = getTail(_viewList);
                        if (nt != null && nt.getValue() != null) nt.getValue().setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    /**
     * Nothing happens if show never ran, because the window manager is only fetched there.
     */
    protected void closeAll() {
        if (mWindowManager != null)
            comm.postMainThread(new GMInterface.MainTheardCallback() {
                @Override
                public void run() {
                    // removeView, unlike the removeViewImmediate used in close, does not force the
                    // detach to finish before it returns.
                    for (View v : _viewList.values()) mWindowManager.removeView(v);
                    _viewList.clear();
                }
            });
    }

    /**
     * Hides btnClose when closing is disallowed. Otherwise the button closes only this panel when
     * back is allowed, or every panel when it is not. When Res.Id gives 0, the method does
     * nothing.
     */
    protected void BtnClose_Event() {

        int Id = Res.Id(mContext, "btnClose");
        if (Id == 0) return;

        if (!_canClose) {
            if (_view.findViewById(Id) != null)
                _view.findViewById(Id).setVisibility(View.GONE);

        } else {
            _view.findViewById(Id).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (_canBack) close();
                            else closeAll();
                        }
                    });

        }

    }

    /**
     * Keeps the last entry the iterator returns, which is the tail in insertion order; an empty
     * map gives null.
     */
    private <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {//链表中最后一个元素
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

    protected void setOnClick(String name, View.OnClickListener onClickListener) {

        // Names whose id resolves to 0 are skipped without error.
        int id = Res.Id(mContext, name);
        if (id != 0) _view.findViewById(id).setOnClickListener(onClickListener);

    }

    protected ImageButton getImageButton(String name) {
        int id = Res.Id(mContext, name);
        // A name with no resource id yields a new, unattached ImageButton, so callers need no null
        // check, but changes to it never appear on screen.
        if (id == 0) return new ImageButton(mContext);
        return (ImageButton) _view.findViewById(id);
    }

    protected EditText getEditText(String name) {
        int id = Res.Id(mContext, name);
        // Uses the same fallback as getImageButton, here returning a detached EditText.
        if (id == 0) return new EditText(mContext);
        return (EditText) _view.findViewById(id);
    }

    protected TextView getTextView(String name) {
        int id = Res.Id(mContext, name);
        // Uses the same fallback as getImageButton, here returning a detached TextView.
        if (id == 0) return new TextView(mContext);
        return (TextView) _view.findViewById(id);
    }

    protected LinearLayout getLinearLayout(String name) {
        int id = Res.Id(mContext, name);
        // Uses the same fallback as getImageButton, here returning a detached LinearLayout.
        if (id == 0) return new LinearLayout(mContext);
        return (LinearLayout) _view.findViewById(id);
    }

}
