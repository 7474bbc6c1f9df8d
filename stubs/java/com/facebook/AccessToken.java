/*
 * Stand-in for the com.facebook sign-in library used by this SDK. Only holds the user id that
 * came back from the sign-in result with its token; nothing is checked against a server.
 */
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String token, String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
