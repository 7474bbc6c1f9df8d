/*
 * Shows a draggable button in a window of its own above the app, through one instance kept in a
 * static field by init. show adds the window and wires the touch and click handlers. Dragging
 * moves the window under the finger. On release, edgeViscosity waits 500 ms and moveEdge slides
 * the window to the nearer screen edge, using a Timer whose ticks are posted to the main thread.
 * After docking or show, StaticMode waits 3 s without a touch, then dims the button and pushes it
 * half off its edge; the next touch undoes both. A click hides the button and opens FloatMenuView.
 */
package com.lanredex.module;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.comm;
import com.lanredex.view.FloatMenuView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 介绍: 浮动按钮
 */
public class FloatMenuButton {
    /**
     * Side the button was last docked on; StaticMode and the touch handler use it to pick which
     * way the button is pushed half off screen and back.
     */
    private enum ENMove {
        Left, Right
    }

    private static FloatMenuButton _this;
    private ImageButton _btnMain;
    /**
     * Layout resource name passed to Res.layout when the view is inflated.
     */
    private String _name = "sdk_button_floatmenu";
    /**
     * Style resource name for the window's enter and exit animations; the constructor replaces it
     * only when given a non-empty name.
     */
    private String _view_anim = "view_anim";
    private View _view;
    private static WindowManager mWindowManager;
    private WindowManager.LayoutParams mWMParams;
    protected Context mContext;
    /**
     * Set on each ACTION_MOVE and cleared on ACTION_DOWN, so at ACTION_UP it tells a drag from a
     * tap.
     */
    private boolean ismove = false;
    private boolean isOpen = false;
    private Timer mEdgeMoveTimer;
    /**
     * Pixels the window moves on each 30 ms slide tick; moveEdge recomputes it for each slide.
     */
    private int EdgeMoveSpeed = 0;
    private ENMove _ENMove = ENMove.Left;
    private AlphaAnimation alphaAnimation;
    private TimerTask _TimerTask_StaticMode;
    private Timer mStaticModeTimer;
    private ObjectAnimator animator;
    /**
     * True while the button is dimmed and half hidden; StaticMode schedules nothing while it is
     * set, and the next touch clears it.
     */
    private static boolean isTranslucent = false;

    /**
     * An empty view_anim keeps the default style name "view_anim".
     */
    protected FloatMenuButton(Context context, String view_anim) {
        mContext = context;
        if (!view_anim.equals("")) {
            _view_anim = view_anim;
        }
    }

    /**
     * Only the first call creates the instance, so the Context given then is kept and the contexts
     * of later calls are ignored.
     */
    public static FloatMenuButton init(Context context) {
        if (_this == null) {
            _this = new FloatMenuButton(context, "");
        }
        return _this;
    }

    /**
     * Default position x = 0, y = 100; with x = 0 the first edgeViscosity does not slide, because
     * it requires x > 0.
     */
    public void show() {
        show(0, 100);
    }

    /**
     * The first call, and the first after close(), inflates the view and adds the window at
     * (x, y). Later calls only make the existing view visible and restart the idle timer, so x and
     * y are ignored.
     */
    public void show(int x, int y) {
        if (_view != null) {
            _view.setVisibility(View.VISIBLE);
            StaticMode();
        } else {
            _view = LayoutInflater.from(mContext).inflate(Res.layout(mContext, _name), null);
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            }
            mWMParams = new WindowManager.LayoutParams();
            // Sub-window type, not focusable, so key input stays with the app window beneath.
            mWMParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
            mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWMParams.format = PixelFormat.TRANSLUCENT;
            mWMParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // TOP and LEFT are separate bits, so the sum equals their OR; x and y are then offsets
            // from the top-left corner, which the drag and slide math relies on.
            mWMParams.gravity = Gravity.TOP + Gravity.LEFT;
            mWMParams.alpha = 1.0f;
            mWMParams.x = x;
            mWMParams.y = y;
            mWMParams.windowAnimations = Res.style(mContext, _view_anim);

            // Listeners are attached before the view is added, so the button reacts from its first
            // frame.
            btnMain_Event();
            // addView and the layout updates after it must run on the UI thread; the post also
            // orders them: add, then edge snap, then the idle timer.
            comm.postMainThread(new GMInterface.MainTheardCallback() {

                @Override
                public void run() {
                    mWindowManager.addView(_view, mWMParams);
                    edgeViscosity();
                    StaticMode();
                }
            });
        }
    }

    /**
     * Stops the slide and the idle dim, and drops _view after removal, so a later show() adds the
     * window again.
     */
    protected void close() {
        if (mWindowManager != null && _view != null) {
            comm.postMainThread(new GMInterface.MainTheardCallback() {

                @Override
                public void run() {
                    if (mEdgeMoveTimer != null) {
                        mEdgeMoveTimer.cancel();
                        mEdgeMoveTimer = null;
                    }
                    if (mStaticModeTimer != null) {
                        mStaticModeTimer.cancel();
                    }
                    mWindowManager.removeViewImmediate(_view);
                    _view = null;
                }
            });
        }
    }

    /**
     * Touch drives dragging and restoring the dimmed button; the click listener opens the menu.
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    protected void btnMain_Event() {
        _btnMain = (ImageButton) _view.findViewById(Res.Id(mContext, "btnMain"));
        _btnMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isMoveToUp = false;

                // Any touch cancels the pending dim, so the idle countdown restarts only after the
                // next dock or show.
                if (_TimerTask_StaticMode != null) {
                    _TimerTask_StaticMode.cancel();
                }

                // Reverses the StaticMode effect: fades from 0.5 to 1.0 over 500 ms and slides
                // from the half-hidden offset back to translationX 0 in 10 ms.
                if (isTranslucent) {
                    if (alphaAnimation != null) {
                        alphaAnimation.cancel();
                    }
                    alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setFillAfter(true);
                    _btnMain.startAnimation(alphaAnimation);

                    if (animator != null) {
                        animator.cancel();
                    }
                    if (_ENMove == ENMove.Left) {
                        animator = ObjectAnimator.ofFloat(_view, "translationX", -(_view.getWidth() / 2), 0);
                    } else {
                        animator = ObjectAnimator.ofFloat(_view, "translationX", _view.getWidth() / 2, 0);
                    }
                    animator.setDuration(10);
                    animator.start();

                    isTranslucent = false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ismove = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a release after a drag snaps to an edge; a tap leaves the window
                        // where it is.
                        if (ismove) {
                            isMoveToUp = ismove;
                            edgeViscosity();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // isOpen is never set in this class, so dragging is always allowed here.
                        if (!isOpen) {
                            int nowx = (int) event.getRawX();
                            int nowy = (int) event.getRawY();
                            int minw = _btnMain.getMeasuredWidth();
                            int minh = _btnMain.getMeasuredHeight();
                            // Centres the button under the finger using screen coordinates: a raw
                            // touch at (500, 800) with a 100×100 button puts the window at (450,
                            // 750).
                            mWMParams.x = nowx - (minw / 2);
                            mWMParams.y = nowy - (minh / 2);
                            mWindowManager.updateViewLayout(_view, mWMParams);
                            ismove = true;
                        }
                        break;
                }
                // Returns true only for the release that ends a drag; consuming that ACTION_UP
                // keeps the button from firing its click after a drag.
                return isMoveToUp;
            }
        });

        _btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays GONE until show() is called again, which only makes it visible
                // and restarts the idle timer.
                _view.setVisibility(View.GONE);
                new FloatMenuView(_this.mContext);
            }
        });
    }

    /**
     * Takes the screen width fresh on each call, so a rotation between calls is picked up.
     */
    private void edgeViscosity() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        final int pMaxwidth = outMetrics.widthPixels;
        // Snaps only when x is positive and x minus the button width is less than the screen
        // width; a window already at x = 0 does not move.
        if (mWMParams.x > 0 && (mWMParams.x - _btnMain.getWidth()) < pMaxwidth) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A button closed during the delay no longer slides.
                    if (_view == null) return;
                    // Chooses the nearer half: on a 1080 px wide screen, x = 540 goes left and x =
                    // 541 goes right.
                    if (mWMParams.x <= (pMaxwidth / 2)) {
                        //左边
                        moveEdge(ENMove.Left, 0);
                    } else {
                        //右边
                        moveEdge(ENMove.Right, pMaxwidth);
                    }
                }
            }, 500);

        }
    }

    /**
     * Only one slide runs at a time, because any earlier timer is cancelled first; the slide ends
     * within about three ticks.
     */
    private void moveEdge(final ENMove enMove, final int endX) {
        final int runTime = 30; //ms
        _ENMove = enMove;
        if (enMove == ENMove.Left) {
            // Speed is 12 × distance / 30 per tick: from x = 300 the step is 120, so x goes 300,
            // 180, 60, then below 10 and is set to 0.
            EdgeMoveSpeed = (mWMParams.x * 12) / runTime;
        } else {
            EdgeMoveSpeed = ((endX - mWMParams.x) * 12) / runTime;
        }
        // Cancelling the previous timer stops an earlier slide from fighting this one when the
        // user drags again mid-slide.
        if (mEdgeMoveTimer != null) {
            mEdgeMoveTimer.cancel();
            mEdgeMoveTimer = null;
        }
        mEdgeMoveTimer = new Timer();
        mEdgeMoveTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Timer runs on its own thread, so each tick hands the layout update to the main
                // thread.
                comm.postMainThread(new GMInterface.MainTheardCallback() {
                    @Override
                    public void run() {
                        // Ticks posted before the timer was cancelled (docked or closed) do nothing.
                        if (mEdgeMoveTimer == null) return;
                        switch (enMove) {
                            case Left:
                                mWMParams.x -= EdgeMoveSpeed;
                                // Any x under 10 is set to 0 so the last step lands on the edge
                                // instead of passing it.
                                mWMParams.x = (mWMParams.x < 10) ? 0 : mWMParams.x;
                                mWindowManager.updateViewLayout(_view, mWMParams);
                                if (mWMParams.x <= 0) {
                                    if (mEdgeMoveTimer != null) {
                                        mEdgeMoveTimer.cancel();
                                    }
                                    mEdgeMoveTimer = null;
                                    StaticMode();
                                }
                                break;
                            default:
                                mWMParams.x += EdgeMoveSpeed;
                                // Mirror of the left case: with endX = 1080 and x = 700 the step
                                // is 152, so x goes 852, 1004, then past 1070 and is set to 1080.
                                mWMParams.x = (mWMParams.x > (endX - 10)) ? endX : mWMParams.x;
                                mWindowManager.updateViewLayout(_view, mWMParams);
                                // Docking cancels the timer and arms the idle dim for the new
                                // side.
                                if (Math.abs(mWMParams.x - endX) < 2) {
                                    if (mEdgeMoveTimer != null) {
                                        mEdgeMoveTimer.cancel();
                                    }
                                    mEdgeMoveTimer = null;
                                    StaticMode();
                                }
                                break;
                        }
                    }
                });
            }
        }, 0, runTime);
    }

    /**
     * Arms a single 3 s countdown after which the button fades to half alpha over 2 s and slides
     * half its width off its edge over 1 s.
     */
    private void StaticMode() {
        // Skipped while already dimmed, so repeated calls do not stack animations.
        if (!isTranslucent) {
            _TimerTask_StaticMode = new TimerTask() {
                @Override
                public void run() {
                    comm.postMainThread(new GMInterface.MainTheardCallback() {

                        @Override
                        public void run() {
                            if (!isTranslucent) {
                                alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
                                alphaAnimation.setDuration(2000);
                                alphaAnimation.setFillAfter(true);
                                _btnMain.startAnimation(alphaAnimation);

                                // Direction follows the side last docked: negative translation
                                // hides the left half of the button, positive the right half.
                                if (_ENMove == ENMove.Left) {
                                    animator = ObjectAnimator.ofFloat(_view, "translationX", 0, -(_view.getWidth() / 2));
                                } else {
                                    animator = ObjectAnimator.ofFloat(_view, "translationX", 0, _view.getWidth() / 2);
                                }
                                animator.setDuration(1000);
                                animator.start();

                                // Set on the main thread once the animations start, so the next
                                // touch runs the restoring branch.
                                isTranslucent = true;
                            }
                        }
                    });
                }
            };
            // Only the latest task is held in _TimerTask_StaticMode, and that is the one a touch
            // cancels; the timer of an earlier task is cancelled with that task.
            if (mStaticModeTimer != null) {
                mStaticModeTimer.cancel();
            }
            mStaticModeTimer = new Timer();
            mStaticModeTimer.schedule(_TimerTask_StaticMode, 3000);
        }
    }
}
