/*
 * Checks how SDKApp.Login reacts to the account saved on the device. A fresh login the platform
 * accepts enters the game through WelcomeView. Relogin on that view opens LoginView filled with
 * the saved account. An expired or refused login goes to LoginView. A missing platform config
 * shows a tip. savedLogin creates the account on the platform and stores it as LoginView would.
 * login() then starts SDKApp.Login on a new game activity and records what its callback receives.
 */
package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.Tip;
import com.lanredex.sdk.Users;
import com.lanredex.tools.GMEncrypt;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** SDKApp.Login chooses between the config tip, WelcomeView and LoginView. */
public class SDKAppLoginTest extends SdkTestCase {
    /**
     * The callback's last arguments (UserId, UserSign, type) and the number of times it ran.
     */
    private Object[] answer;
    private int answers;

    /** Logs in on the platform as the given type and saves the login as LoginView would. */
    private JSONObject savedLogin(String name, EnumDT.ENUserType type) throws Exception {
        // A guest logs in with a signature computed by GMEncrypt.MD5 over the name and a key,
        // while other types use the password.
        String query = type == EnumDT.ENUserType.Guest
                ? "TypeId=1001&U=" + name + "&Sign=" + GMEncrypt.MD5(name + "YOUR_API_KEY")
                : "TypeId=1003&U=" + name + "&P=secret01";
        // Non-guest accounts must be registered with that password before LoginPass will accept
        // them.
        if (type != EnumDT.ENUserType.Guest) platform("/API/User/RegPass.ashx?U=" + name + "&P=secret01");
        JSONObject data = new JSONObject(platform("/API/User/LoginPass.ashx?GameId=1&" + query)).getJSONObject("data");
        // The saved UserKey is the one the platform issued, so a later key-status query succeeds.
        save(name, data.getString("UserKey"), data, type);
        return data;
    }

    private void save(String name, String key, JSONObject data, EnumDT.ENUserType type) throws Exception {
        ContentValues user = new ContentValues();
        user.put("UserId", data.getString("UserId"));
        user.put("UserSign", data.getString("UserSign"));
        user.put("UserKey", key);
        user.put("UserName", name);
        // A guest is stored with an empty password, and RegType stores the enum's index.
        user.put("Password", type == EnumDT.ENUserType.Guest ? "" : "secret01");
        user.put("RegType", type.index);
        Users.init().Save(user);
    }

    private void login() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login callback fills answer and counts each call, so the tests can check both the
        // values and that it ran once.
        SDKApp.Login(game, "", (id, sign, type) -> {
            answer = new Object[] {id, sign, type};
            answers++;
        });
    }

    private static boolean asked(String key) {
        // The trailing "&" makes the match exact, so a key that is a prefix of another key does
        // not count.
        return PlatformServer.requests.stream().anyMatch(r -> r.contains("/GetUserKeyStatus.ashx?userkey=" + key + "&"));
    }

    @Test
    public void freshAcceptedLoginEntersTheGameThroughWelcomeView() throws Exception {
        // The base-36 nanoTime suffix gives each run a new account name.
        String name = "wg" + Long.toString(System.nanoTime(), 36);
        JSONObject data = savedLogin(name, EnumDT.ENUserType.Guest);
        startSdk();
        login();
        waitUntil("welcome view", () -> sdkView("sdk_welcomeview") != null);
        assertTrue(asked(data.getString("UserKey")));
        assertEquals(name, ((TextView) find(sdkView("sdk_welcomeview"), "txtusername")).getText().toString());
        waitUntil("countdown ends", () -> answer != null);
        assertEquals(data.getString("UserId"), answer[0]);
        assertEquals(data.getString("UserSign"), answer[1]);
        assertEquals(EnumDT.ENUserType.Guest, answer[2]);
        assertNull(sdkView("sdk_welcomeview"));
        assertNotNull(getStatic(FloatMenuButton.class, "_this"));
        // The wait runs 1.5 s past the first answer, so a second answer from the countdown would
        // show in answers.
        long end = System.currentTimeMillis() + 1500; // past the countdown's last tick
        waitUntil("countdown over", () -> System.currentTimeMillis() > end);
        assertEquals("the game enters once", 1, answers);
    }

    @Test
    public void reloginOnWelcomeViewOpensLoginViewWithTheSavedAccount() throws Exception {
        String name = "wr" + Long.toString(System.nanoTime(), 36);
        savedLogin(name, EnumDT.ENUserType.UserLogin);
        startSdk();
        login();
        waitUntil("welcome view", () -> sdkView("sdk_welcomeview") != null);
        find(sdkView("sdk_welcomeview"), "btnrelogin").performClick();
        waitUntil("login view", () -> sdkView("sdk_loginview") != null);
        View loginView = sdkView("sdk_loginview");
        assertEquals(name, ((TextView) find(loginView, "txtusername")).getText().toString());
        assertEquals("secret01", ((TextView) find(loginView, "txtpassword")).getText().toString());
        // WelcomeView is hidden with GONE, not removed, once LoginView opens.
        assertEquals(View.GONE, sdkView("sdk_welcomeview").getVisibility());
        assertNull(answer);
    }

    @Test
    public void expiredOrRefusedLoginOpensLoginView() throws Exception {
        String name = "we" + Long.toString(System.nanoTime(), 36);
        JSONObject data = savedLogin(name, EnumDT.ENUserType.UserLogin);
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, which is eight days.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        try (SQLiteDatabase db = app.openOrCreateDatabase("GMSDK.db", 0, null)) {
            // Every row of Users gets the old LoginTime, so the saved login counts as expired.
            db.execSQL("UPDATE Users SET LoginTime=" + eightDaysAgo);
        }
        startSdk();
        login();
        waitUntil("login view (expired)", () -> sdkView("sdk_loginview") != null);
        View expired = sdkView("sdk_loginview");
        // An expired login is rejected on the device: the platform is never asked about its key.
        assertFalse(asked(data.getString("UserKey")));
        assertNull(sdkView("sdk_welcomeview"));

        // Saving again with a key the platform does not know makes the login fresh but refused.
        save(name, "revoked" + name, data, EnumDT.ENUserType.UserLogin); // fresh, key unknown to the platform
        login();
        // The LoginView must be a new one, not the one left from the expired case.
        waitUntil("login view (refused)", () -> sdkView("sdk_loginview") != null && sdkView("sdk_loginview") != expired);
        assertTrue(asked("revoked" + name));
        assertNull(sdkView("sdk_welcomeview"));
        assertNull(answer);
    }

    @Test
    public void loginWithoutPlatformConfigShowsTheTip() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppConfig.init().set("APIDomain", "");
        // AppConfig keeps APIDomain in a static field as well, so reflection clears that cached
        // value too.
        Field cached = AppConfig.class.getDeclaredField("APIDomain");
        cached.setAccessible(true);
        cached.set(null, "");
        game.startEkiPlayLogin();
        // Idling the main Looper runs the posted work that shows the tip.
        shadowOf(Looper.getMainLooper()).idle();
        Tip tip = (Tip) ShadowDialog.getLatestDialog();
        assertEquals(Res.getString(app, "sdk_appconfig_error2"),
                ((TextView) tip.findViewById(Res.Id(app, "txtmessage"))).getText().toString());
        assertNull(sdkView("sdk_loginview"));
    }
}
