/*
 * Stand-in for the com.facebook share library used by this SDK. Only the Result type the share
 * callback is typed with; the stand-in never shares anything, so no Result is ever made.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
