/*
 * Checks AppConfig.CheckVersion against a platform server that fails or returns bad data. The
 * tests count the attempts of a failed version fetch, confirm that a 404 or non-JSON config ends
 * in OnError and keeps the old values, and check that SDKApp's forced-update check parses the
 * config's info without starting any activity. A shared AppConfigCallback counts successes and
 * errors, and the tests wait on those counts.
 */
package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

/** The retry of a failed version or config fetch and the forced-update check. */
public class AppConfigTest extends SdkTestCase {
    /**
     * Changed by the callback on the main thread and read by waitUntil's conditions.
     */
    private int errors, successes;
    private final GMInterface.AppConfigCallback counter = new GMInterface.AppConfigCallback() {
        @Override
        public void OnSuccess() {
            successes++;
        }

        @Override
        public void OnError() {
            errors++;
        }
    };

    @Test
    public void failedVersionFetchEndsInOnErrorAfterElevenAttemptsEachCheck() {
        startSdk();
        // The nanoTime suffix gives a game id whose version file the platform server does not
        // have, so every fetch fails.
        String game = "nogame" + System.nanoTime();
        AppConfig config = new AppConfig(app);
        for (int check = 1; check <= 2; check++) {
            config.CheckVersion(game, "googleplay", PLATFORM, counter);
            // The lambda needs an effectively final copy of the loop counter.
            int checks = check;
            waitUntil("OnError", () -> errors == checks);
            long attempts = PlatformServer.requests.stream()
                    .filter(r -> r.startsWith("GET /Android/Version/" + game + "/googleplay.txt?_t=")).count();
            // PlatformServer.requests keeps all requests, so the count grows by 11 per check: 11
            // after the first check and 22 after the second.
            assertEquals(11 * check, attempts);
        }
        assertEquals(0, successes);
    }

    @Test
    public void failedOrBrokenConfigDownloadEndsInOnErrorAndIsNotTakenAsLoaded() throws Exception {
        startSdk();
        // The config bodies are served in order. The empty one is answered with 404, the second
        // with text that is not JSON.
        List<String> configs = new ArrayList<>(List.of("", "not json")); // "" answers 404
        // Port 0 lets the system choose a free port, and the URL below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Version files (.txt) always answer "v2". Every other path takes the next queued
            // config body.
            byte[] body = (exchange.getRequestURI().getPath().endsWith(".txt") ? "v2" : configs.remove(0)).getBytes();
            // A content length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AppConfig config = new AppConfig(app);
            String version = config.get("Version");
            config.CheckVersion("1", "googleplay", "http://127.0.0.1:" + server.getAddress().getPort(), counter);
            waitUntil("OnError after 404", () -> errors == 1);
            // After the failed download the stored Version still equals the value read before the
            // check.
            assertEquals(version, config.get("Version"));
            config.CheckVersion("1", "googleplay", "http://127.0.0.1:" + server.getAddress().getPort(), counter);
            waitUntil("OnError after a broken config", () -> errors == 2);
        } finally {
            server.stop(0);
        }
        assertEquals(0, successes);
    }

    /** Waits for the check SDKApp runs 3 s after the config loads; it read the info and parsed it. */
    private void assertForcedUpdateChecked(String info) {
        // The GMStaticConfig log shows that the check has run. Each entry must carry the
        // forced-update info text, and no activity may have started.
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
        // The text in the log must include the isUpdateClient value set just above.
        assertForcedUpdateChecked("\"isUpdateClient\":1");
    }
}
