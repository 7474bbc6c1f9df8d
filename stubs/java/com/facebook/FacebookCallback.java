/*
 * Stand-in for the com.facebook sign-in library used by this SDK. Same callback shape as the
 * real one; the stand-in LoginManager and ShareDialog call it instead of a remote service.
 */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
