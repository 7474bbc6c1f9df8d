/*
 * Stand-in for the com.facebook sign-in library used by this SDK. Only holds the token and user
 * id that came back from the sign-in result; nothing is checked against a server. The current
 * token is set by a successful LoginManager sign-in and cleared by LoginManager.logOut().
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
