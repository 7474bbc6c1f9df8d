/*
 * Gives a view a breathing effect by fading its alpha back and forth between full and 10% opacity.
 */
package com.lanredex.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class Comm_Animation {
    /**
     * 控件开始呼吸动画
     * @param control
     */
    public static void Breathe(View control)
    {
        Breathe(control, false);
    }

    /**
     * 控件开始呼吸动画,并可以设置动画结束时的状态。
     * @param control
     * @param fillAfter 是否保持动画结束时的状态。
     */
    public static void Breathe(View control, boolean fillAfter) {
        AlphaAnimation aa = new AlphaAnimation(1, 0.1f);//这里参数是透明度范围
        aa.setDuration(3000);
        aa.setFillAfter(fillAfter);
        // Two repeats in REVERSE mode make three 3000 ms passes: 1→0.1, 0.1→1, 1→0.1, which is 9
        // seconds in all, ending at 0.1 only when fillAfter is true.
        aa.setRepeatCount(2);
        aa.setRepeatMode(Animation.REVERSE);
        control.startAnimation(aa);
    }
}
