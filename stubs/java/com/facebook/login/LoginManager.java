/*
 * Stand-in for the com.facebook sign-in library used by this SDK. Nothing reaches any network:
 * sign-in is an activity started for a result, and that result decides the answer.
 *
 * logInWithReadPermissions starts, with startActivityForResult and request code REQUEST_CODE
 * (0xFB00), an Intent with action "com.facebook.login.LOGIN" and the extra
 * "permissions" = the permissions joined with ",".
 *
 * What a test or the stand-in sign-in screen sends back, through CallbackManager.onActivityResult
 * with REQUEST_CODE:
 *   - RESULT_OK with String extras "user_id" and "access_token", both non-empty:
 *     onSuccess(new LoginResult(new AccessToken(access_token, user_id)));
 *   - RESULT_OK with either extra missing or empty: onError(FacebookException);
 *   - any other result code: onCancel().
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB00;
    private static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
    }

    /**
     * The stand-in keeps no signed-in state, so there is nothing to clear.
     */
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, permissions == null ? "" : String.join(",", permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("LoginManager", "no sign-in screen for " + ACTION_LOGIN + ", no answer will come");
        }
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("CallbackManager must come from CallbackManager.Factory.create()");
        }
        ((CallbackManager.Impl) callbackManager).registerHandler(REQUEST_CODE,
                new CallbackManager.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, data, callback);
                        return true;
                    }
                });
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            callback.onError(new FacebookException("sign-in result lacks user_id or access_token"));
            return;
        }
        callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
    }
}
