package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/** Job 1: the retry of a failed version fetch and the forced-update check. */
public class AppConfigTest extends SdkTestCase {
    private int errors, successes;

    @Test
    public void failedVersionFetchEndsInOnErrorAfterElevenAttempts() {
        startSdk();
        String game = "nogame" + System.nanoTime();
        new AppConfig(app).CheckVersion(game, "googleplay", PLATFORM, new GMInterface.AppConfigCallback() {
            @Override
            public void OnSuccess() {
                successes++;
            }

            @Override
            public void OnError() {
                errors++;
            }
        });
        waitUntil("OnError", () -> errors > 0);
        long attempts = PlatformServer.requests.stream()
                .filter(r -> r.startsWith("GET /Android/Version/" + game + "/googleplay.txt?_t=")).count();
        assertEquals(11, attempts);
        assertEquals(1, errors);
        assertEquals(0, successes);
    }

    /** Waits for the check SDKApp runs 3 s after the config loads; it read the info and parsed it. */
    private void assertForcedUpdateChecked(String info) {
        waitUntil("forced-update check", () -> !ShadowLog.getLogsForTag("GMStaticConfig").isEmpty());
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("GMStaticConfig")) {
            assertTrue(log.msg, log.msg.startsWith("GMLog:  强制更新信息：") && log.msg.contains(info));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCheckOpensNothingWhenNoUpdateIsNeeded() {
        startSdk();
        assertForcedUpdateChecked("\"isUpdateClient\":0");
    }

    @Test
    public void forcedUpdateCheckLetsANewerVersionRun() {
        startSdk();
        // The config asks versions up to 0 to update; this app is version 1, so nothing may open
        // (a fault here would reach System.exit and end the test JVM).
        AppConfig.init().set("ForcedUpdateInfo",
                "{\"isUpdateClient\":1,\"UpdateMiniTargetVersion\":0,\"UpdateClientUrl\":\"" + PLATFORM + "/Download/Game.apk\"}");
        assertForcedUpdateChecked("\"isUpdateClient\":1");
    }
}
