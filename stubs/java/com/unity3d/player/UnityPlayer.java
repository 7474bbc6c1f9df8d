/*
 * Stand-in for the com.unity3d.player engine library used by this SDK. There is no game engine
 * here, so a message to a game object is only written to the log, tag "Unity", as
 * "obj.method(arg)", where a run or a test can read it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String arg) {
        Log.i("Unity", obj + "." + method + "(" + arg + ")");
    }
}
