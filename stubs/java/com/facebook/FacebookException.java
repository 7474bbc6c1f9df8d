/*
 * Stand-in for the com.facebook sign-in library used by this SDK. A plain unchecked exception
 * that carries a message, handed to FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
