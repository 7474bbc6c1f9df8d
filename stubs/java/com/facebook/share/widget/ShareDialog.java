/*
 * Stand-in for the com.facebook share library used by this SDK. Nothing can be shared here:
 * show() logs the content and posts to the main looper a call of the registered callback's
 * onCancel(). The answer is posted, not immediate, because the project registers its callback
 * right after calling show(); if no callback is registered when the post runs, nothing happens.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (content != null) {
            Log.i("ShareDialog", "nothing shared here: title=" + content.getContentTitle()
                    + ", description=" + content.getContentDescription()
                    + ", image=" + content.getImageUrl() + ", url=" + content.getContentUrl());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
