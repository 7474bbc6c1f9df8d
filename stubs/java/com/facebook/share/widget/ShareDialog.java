/*
 * Stand-in for the com.facebook share library used by this SDK. Nothing is shared here: sharing
 * is an activity started for a result, and that result decides the answer.
 *
 * show() starts, with startActivityForResult on the dialog's activity and request code
 * REQUEST_CODE (0xFB01), an Intent with action "com.facebook.share.SHARE" and the String extras
 * "title", "description", "image_url" and "content_url" from the content. When no activity
 * handles it, it logs that no answer will come.
 *
 * What a test or a share screen sends back, through CallbackManager.onActivityResult with
 * REQUEST_CODE: RESULT_OK gives onSuccess(new Sharer.Result()); any other result gives onCancel().
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB01;
    private static final String ACTION_SHARE = "com.facebook.share.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /** The manager must come from CallbackManager.Factory.create(). */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerHandler(REQUEST_CODE,
                new CallbackManager.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result());
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription())
                .putExtra("image_url", String.valueOf(content.getImageUrl()))
                .putExtra("content_url", String.valueOf(content.getContentUrl()));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareDialog", "no share screen for " + ACTION_SHARE + ", no answer will come");
        }
    }
}
