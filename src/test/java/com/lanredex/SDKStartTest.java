/*
 * Checks the SDK start end to end: after the remote config arrives, it asserts the first-start
 * flag, game id, pay key, pay API address and the Bugly-config flag, and then builds the game
 * activity.
 */
package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanredex.tools.Comm_Bugly;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SDKStartTest extends SdkTestCase {

    @Test
    public void startFetchesAndStoresTheRemoteConfig() {
        startSdk();
        // startSdk waits only for APIDomain, so the first-start flag in AppData is awaited on its
        // own.
        waitUntil("first start recorded", () -> "1".equals(AppData.init().get("GMAnalysis_InApp")));
        AppConfig config = AppConfig.init();
        assertEquals("1", config.getGameId());
        assertEquals("demo-pay-key-1", config.get("PayKey"));
        assertEquals(PLATFORM + "/API/Pay/PayAPI.ashx", config.getPayAPIURL());
        assertTrue(Comm_Bugly.isConfig);
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
