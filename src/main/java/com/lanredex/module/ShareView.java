/*
 * A dialog built on the given Context with no content of its own.
 */
package com.lanredex.module;

import android.app.Dialog;
import android.content.Context;

/**
 * 介绍: 分享模块
 */
public class ShareView extends Dialog {
    public ShareView(Context context) {
        super(context);
    }
}
