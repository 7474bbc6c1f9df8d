/*
 * Stand-in for the com.facebook sign-in library used by this SDK. Carries the AccessToken that
 * the stand-in LoginManager built from the sign-in result.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
