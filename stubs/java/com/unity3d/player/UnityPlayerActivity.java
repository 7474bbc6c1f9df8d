/*
 * Stand-in for the com.unity3d.player engine library used by this SDK. The real class hosts the
 * game engine; this one is a plain Activity, so MainActivity can extend it and override onCreate
 * and onActivityResult.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
