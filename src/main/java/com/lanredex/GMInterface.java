/*
 * Collects the callback interfaces through which SDK code hands back results: login, payment,
 * config loading, HTTP answers and UI events. Each is a small listener that callers implement as
 * an anonymous class or a lambda. The HTTP helpers in comm deliver HttpCallback and
 * HttpJsonCallback answers on the main thread, and comm.postMainThread runs a MainTheardCallback
 * there.
 */
package com.lanredex;

import org.json.JSONObject;

/**
 * 回调接口集合
 */
public class GMInterface {

    public interface LoginCallback {
        /**
         * In SDKAppLoginTest the three arguments are the platform's UserId, the UserSign and the
         * saved account type, such as Guest.
         */
        void onSuccess(String UserId, String UserSign, EnumDT.ENUserType userType);
    }

    public interface PayCallback {
        void onSuccess(String OrderSN);

        void onError(String Msg);
    }

    public interface AppConfigCallback {
        void OnSuccess();

        void OnError();
    }

    public interface onResult {
        void onSuccess(Object ResultData);

        void onError(int error, String message);
    }

    public interface HttpCallback {
        /**
         * As comm.Http_Request delivers it, requestSuccess is true only for an HTTP 200 answer,
         * and result is then "" on failure.
         */
        void Result(boolean requestSuccess, String result);
    }

    /**
     * json is null when the answer is not JSON.
     */
    public interface HttpJsonCallback {
        void Result(boolean requestSuccess, JSONObject json);
    }

    public interface MainTheardCallback {
        void run();
    }

    public interface WelcomeCallback {
        void onAction(String action);
    }

    public interface UserListCallback {
        void onSuccess(String UserName, String Password);
    }

    public interface RegisterCallback {
        void onSuccess(String UserName, String Password);
    }

    public interface PrivacyCallback {
        void Agree();
    }

    public interface SDKBrowserCallback {
        void onClose();
    }
}
