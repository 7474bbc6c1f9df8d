/*
 * Stand-in for the com.facebook share library used by this SDK. Only the Result type the share
 * callback is typed with; the stand-in ShareDialog gives an empty one when a share answers OK.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
