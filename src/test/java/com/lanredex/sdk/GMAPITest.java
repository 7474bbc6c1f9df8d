/*
 * Checks the requests GMAPI makes to the platform: analytics logs, signed GM logs, the
 * order-number request and the user-management URLs. Most tests register and log in an account on
 * the local platform server over HTTP. They save the returned id, sign and key as the SDK's
 * current user and then call GMAPI. Requests the server received are found in
 * PlatformServer.requests by substring. One test points PayAPIURL at a throwaway HttpServer to
 * capture the posted body, then replays its Hash to the platform to check the signature.
 */
package com.lanredex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.lanredex.AppConfig;
import com.lanredex.SdkTestCase;
import com.rennonix.ynsngame.ekiplay.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import platform.PlatformServer;

public class GMAPITest extends SdkTestCase {
    private MainActivity game;

    /** Logs in a new platform account and saves it as the SDK's current user; returns its row. */
    private JSONObject login(String name) throws Exception {
        // RegPass creates the account first; LoginPass then returns the data row whose UserId,
        // UserSign and UserKey are saved below.
        startSdk();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        platform("/API/User/RegPass.ashx?U=" + name + "&P=secret01");
        JSONObject data = new JSONObject(platform("/API/User/LoginPass.ashx?TypeId=1003&GameId=1&U=" + name + "&P=secret01"))
                .getJSONObject("data");
        ContentValues user = new ContentValues();
        user.put("UserId", data.getLong("UserId"));
        user.put("UserSign", data.getString("UserSign"));
        user.put("UserKey", data.getString("UserKey"));
        user.put("UserName", name);
        user.put("Password", "secret01");
        user.put("RegType", 1003);
        Users.init().Save(user);
        return data;
    }

    /** The request the platform got whose path and query contain every part, waiting for it. */
    private static String request(String... parts) {
        // A one-element array lets the lambda hand back the match. The last matching request wins,
        // and the list is scanned while holding its own lock.
        String[] found = new String[1];
        waitUntil("request " + String.join(" ", parts), () -> {
            synchronized (PlatformServer.requests) {
                for (String request : PlatformServer.requests) {
                    if (List.of(parts).stream().allMatch(request::contains)) found[0] = request;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void analysisLogFillsTheTemplateFromArgumentsConfigDataAndUser() throws Exception {
        JSONObject user = login("gmapiAnalyst");
        // InGame stores ServerId 7 and RoleId 1066, which Analysis_Logs fills into its template;
        // the RoleLevel argument 15 takes the place of the stored 12.
        EventLogs.init(game).InGame("7", "1066", "Hero", 12);
        new GMAPI(game).Analysis_Logs("Login", Map.of("RoleLevel", "15"));
        String sent = request("/API/Analysis/Logs.ashx", "UserName=gmapiAnalyst");
        String expected = "GET /API/Analysis/Logs.ashx?Action=Login&GameId=1&UserId=" + user.getLong("UserId")
                + "&UserName=gmapiAnalyst&ServerId=7&RoleId=1066&RoleLevel=15&ChannelId=1&Android_Id=a1b2c3d4e5f60718&SystemId=3&Version=";
        assertTrue(sent, sent.startsWith(expected));
        assertTrue(sent, sent.endsWith("&Lang=en&Country=US&PackageName=com.rennonix.ynsngame.ekiplay"));
    }

    @Test
    public void analysisLogDropsEmptyAndRepeatedParameters() throws Exception {
        startSdk();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> args = new HashMap<>();
        // A null RoleId and an empty RoleLevel must leave no name in the query. With no logged-in
        // user, UserId is 0 and UserName is absent.
        args.put("RoleId", null);
        args.put("RoleLevel", "");
        new GMAPI(game).Analysis_Logs("NoUser", args);
        String sent = request("/API/Analysis/Logs.ashx?Action=NoUser");
        assertTrue(sent, sent.startsWith("GET /API/Analysis/Logs.ashx?Action=NoUser&GameId=1&UserId=0&ChannelId=1&"));
        // A && in the query would mean an empty parameter was left in place.
        for (String name : List.of("UserName=", "ServerId=", "RoleId=", "RoleLevel=", "Extra=", "&&")) {
            assertTrue(name + " in " + sent, !sent.contains(name));
        }
    }

    @Test
    public void gmLogPostsASignedLogToThePayApiAndUnBrushAsksForAnOrderNumber() throws Exception {
        JSONObject user = login("gmapiLogger");
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system choose a free port, which is read back below to build PayAPIURL.
        HttpServer payApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        payApi.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        payApi.start();
        try {
            // PayAPIURL is overwritten after login so that GMLog posts to the capture server
            // instead of the platform.
            new AppConfig(app).set("PayAPIURL", "http://127.0.0.1:" + payApi.getAddress().getPort() + "/API/Pay/PayAPI.ashx");
            new GMAPI(game).GMLog("Unity", "boot");
            waitUntil("log posted", () -> !bodies.isEmpty());
        } finally {
            // Stopped in finally so the port is freed even when the wait times out.
            payApi.stop(0);
        }
        // The platform answers a bare code 0 only to a correctly signed Action=log.
        String hash = bodies.get(0).substring("Hash=".length());
        assertEquals("{\"code\":0}", platform("/API/Pay/PayAPI.ashx?Hash=" + hash));
        // The Hash is URL-decoded and then Base64-decoded. In that text, the characters from index
        // 5 up to &config= are Base64 again and decode to the log's own query.
        String signed = new String(Base64.getDecoder().decode(URLDecoder.decode(hash, "UTF-8")), "UTF-8");
        String content = new String(Base64.getDecoder().decode(signed.substring(5, signed.indexOf("&config="))), "UTF-8");
        // UserId comes from the login row; the && marks where the config string, which starts with
        // &GameId=, is appended.
        assertTrue(content, content.startsWith("Action=log&TAG=Unity&Msg=boot&UserId=" + user.getLong("UserId") + "&&GameId=1&"));

        // BalanceUnBrush asks the platform for an order number with the user's key; request only
        // has to find that call.
        new GMAPI(game).BalanceUnBrush();
        request("GET /API/Pay/Recharge.ashx?action=getOrderSN&userkey=" + user.getString("UserKey") + "&&GameId=1&");
    }

    @Test
    public void aConfigValueThatFailsIsLeftOutOfTheParameters() {
        // The SDK start is not awaited here. The non-numeric SystemId makes that value fail, so
        // nothing appears between Android_Id and Version.
        AppConfig.init().set("SystemId", "three"); // before the SDK start stores the config
        String config = new GMAPI(app).getConfigString();
        assertTrue(config, config.startsWith("&GameId=1&ChannelId=1&Android_Id=a1b2c3d4e5f60718&Version="));
    }

    @Test
    public void userManageUrlOpensEachActionsPageForTheLoggedInUser() throws Exception {
        String key = login("gmapiManager").getString("UserKey");
        // Each action maps to a page path: Home opens Main, Reg and FindPW are lower-cased, and
        // ChangePW and upgradeUser keep their case.
        String query = "?&TypeId=1003&GameId=1&SystemId=3&AdsId=0&UserKey=" + key + "&Lang=en&ChannelId=1&isHeader=0&_t=";
        Map<String, String> pages = Map.of("Reg", "reg", "FindPW", "findpw", "ChangePW", "ChangePW", "upgradeUser", "upgradeUser", "Home", "Main");
        for (Map.Entry<String, String> page : pages.entrySet()) {
            String url = GMAPI.getUserManageUrl(game, page.getKey());
            // _t is the last parameter, so the $ anchor blanks only that one.
            assertEquals(PLATFORM + "/User/" + page.getValue() + query, url.replaceAll("_t=\\d+$", "_t="));
        }
    }
}
