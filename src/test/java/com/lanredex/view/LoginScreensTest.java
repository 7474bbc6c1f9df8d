/*
 * Exercises the SDK's login screens end to end against the test platform server. The screens
 * covered are guest, Facebook, WeChat and account login, registration, the saved-account list,
 * find-password, the privacy text and the show-password toggle. Each test opens the login view
 * through SDKApp.Login from a fresh game activity, and the callback stores what the game is told
 * in answer. The small helpers click, idle the main looper, and read platform request counts,
 * saved users and Tip texts. Tests then compare request counts before and after, to show that
 * refused input never reaches the network.
 */
package com.lanredex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanredex.AppConfig;
import com.lanredex.EnumDT;
import com.lanredex.Res;
import com.lanredex.SDKApp;
import com.lanredex.SdkTestCase;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.Tip;
import com.lanredex.sdk.Users;
import com.rennonix.ynsngame.ekiplay.MainActivity;
import com.rennonix.ynsngame.ekiplay.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** LoginView's guest, Facebook and WeChat logins, RegView, UserListView and helpers. */
public class LoginScreensTest extends SdkTestCase {
    /**
     * The game activity the SDK is started from; tests use its shadow to see the activities it
     * launches or starts for a result.
     */
    private MainActivity game;
    private Object[] answer; // UserId, UserSign, user type as the game receives them

    /** Starts the SDK and the game, and asks SDKApp.Login for the login screen (no saved login). */
    private View openLogin(boolean agree) {
        startSdk();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty second argument asks for a fresh login; the callback fills answer, and tests
        // poll it for non-null to know a login finished.
        SDKApp.Login(game, "", (id, sign, type) -> answer = new Object[] {id, sign, type});
        waitUntil("login view", () -> sdkView("sdk_loginview") != null);
        View login = sdkView("sdk_loginview");
        ((CheckBox) find(login, "cbAgree")).setChecked(agree);
        return login;
    }

    private View click(View root, String id) {
        // Idling after the click lets handlers that the click posts run before the caller inspects
        // the screen.
        find(root, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    private String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private void type(View root, String id, String value) {
        ((EditText) find(root, id)).setText(value);
    }

    /** Texts of the Tip dialogs shown so far, oldest first. */
    private List<String> tips() {
        // Idles first, so Tips shown by posted work are included; getShownDialogs keeps dismissed
        // dialogs too, which is why the whole history is returned.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Tip) texts.add(((TextView) d.findViewById(Res.Id(app, "txtmessage"))).getText().toString());
        }
        return texts;
    }

    private static String unique(String prefix) {
        // Appends System.nanoTime() in base 36, so each call in a run gives a different name and
        // accounts from one test do not clash with another's.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    private static long requests(String part) {
        // Counts every request the platform server has recorded whose text contains part, not just
        // new ones, so callers compare against a count taken earlier.
        return PlatformServer.requests.stream().filter(r -> r.contains(part)).count();
    }

    private static Map<String, String> saved(String name) {
        // Looks the user up by name in the SDK's user store; the tests expect an empty map once
        // the account is deleted.
        return Users.init().getCurrentLogin("UserName='" + name + "'");
    }

    private static void save(String name, String password, EnumDT.ENUserType type) {
        ContentValues user = new ContentValues();
        // Every account saved by this helper gets UserId 1; the tests tell them apart by name
        // only.
        user.put("UserId", 1);
        user.put("UserName", name);
        user.put("Password", password);
        // The type is stored as its numeric index, which is why the check below compares against
        // the index as a string.
        user.put("RegType", type.index);
        Users.init().Save(user);
    }

    /** The saved user is the one the game was told about, with the type's login and register events. */
    private void assertNewUserAnswered(Map<String, String> user, EnumDT.ENUserType type, String method) {
        assertEquals(String.valueOf(type.index), user.get("RegType"));
        // The game must receive exactly the id and sign that were saved, plus the enum type
        // itself.
        assertEquals(user.get("UserId"), answer[0]);
        assertEquals(user.get("UserSign"), answer[1]);
        assertEquals(type, answer[2]);
        List<String> events = new ArrayList<>();
        // The SDK's event logger writes to this log tag, so each event's message can be matched as
        // text.
        ShadowLog.getLogsForTag("AppEventsLogger").forEach(l -> events.add(l.msg));
        // Expects one login event named after the method and one registration event carrying the
        // same UserId and method.
        assertTrue(events.toString(), events.contains("event=" + method + "_Login params={UserId=" + user.get("UserId") + "}"));
        assertTrue(events.toString(), events.contains("event=fb_mobile_complete_registration params={UserId="
                + user.get("UserId") + ", fb_registration_method=" + method + "}"));
        // A finished login closes the login view.
        assertNull(sdkView("sdk_loginview"));
        assertNotNull(getStatic(FloatMenuButton.class, "_this")); // the config turns it on
    }

    @Test
    public void guestLoginSavesTheDeviceAsAGuest() {
        String device = unique("dev");
        // A guest login uses the device's ANDROID_ID as the user name, so a unique id makes the
        // saved row findable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        click(openLogin(true), "btnGuestLogin");
        waitUntil("guest login", () -> answer != null);
        // A guest account is saved with an empty password.
        assertEquals("", saved(device).get("Password"));
        assertNewUserAnswered(saved(device), EnumDT.ENUserType.Guest, "Guest");
    }

    @Test
    public void facebookLoginSavesAFacebookUser() {
        click(openLogin(true), "btnFacebookLogin");
        // Facebook sign-in runs as an activity started for a result. Answering it with a user id
        // and token lets the SDK finish the login.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("public_profile,email", signIn.getStringExtra("permissions"));
        String fbId = unique("fb");
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("user_id", fbId).putExtra("access_token", "token-" + fbId));
        waitUntil("facebook login", () -> answer != null);
        // Exactly one platform request carries this Facebook id, bounded by & on both sides.
        assertEquals(1, requests("&FBId=" + fbId + "&"));
        assertNewUserAnswered(saved(fbId), EnumDT.ENUserType.Facebook, "Facebook");
    }

    @Test
    public void wechatAnswerThroughWXEntryActivityLogsIn() {
        // The WeChat button only shows when the WeChat package is installed.
        install("com.tencent.mm");
        View login = openLogin(true);
        assertEquals(View.VISIBLE, find(login, "btnWechatLogin").getVisibility());
        click(login, "btnWechatLogin");
        // Nothing answers the first request, so after 31 seconds of idling the SDK gives up. The
        // only result is one "Network error" Tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // no answer: the wait gives up
        assertEquals(List.of("Network error"), tips());
        click(login, "btnWechatLogin");
        // The second click sends an auth request to WeChat: command type 1 with the userinfo
        // scope.
        Intent toWechat = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getPackage());
        assertEquals(1, toWechat.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", toWechat.getStringExtra("_wxapi_sendauth_req_scope"));

        String code = unique("wx");
        // Plays WeChat's reply: error code 0 and a token that the SDK forwards to the platform as
        // Code.
        Intent fromWechat = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", code);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        // WXEntryActivity handles the reply and finishes itself at once.
        assertTrue(entry.isFinishing());
        waitUntil("wechat login", () -> answer != null);
        assertEquals(1, requests("TypeId=1007&appid=wx0000000000000000&Code=" + code + "&"));
        Map<String, String> user = Users.init().getCurrentLogin("");
        // A WeChat account is saved under "WC" followed by its UserId.
        assertEquals("WC" + user.get("UserId"), user.get("UserName"));
        assertNewUserAnswered(user, EnumDT.ENUserType.Wechat, "Wechat");
    }

    @Test
    public void wechatButtonHiddenUnlessInstalledEnabledAndThisVersionAllowed() {
        // The button needs all three: WeChat installed, isOpenWechat set to 1, and this version
        // absent from undisplayWechatVersion.
        View login = openLogin(false); // WeChat not installed
        assertEquals(View.GONE, find(login, "btnWechatLogin").getVisibility());
        install("com.tencent.mm");
        AppConfig.init().set("isOpenWechat", "0");
        assertEquals(View.GONE, find(reopen(), "btnWechatLogin").getVisibility());
        AppConfig.init().set("isOpenWechat", "1");
        // One entry in the comma-separated list names this app's version, so the button stays
        // hidden.
        AppConfig.init().set("undisplayWechatVersion", "android-2,Android-1"); // this app is version 1
        assertEquals(View.GONE, find(reopen(), "btnWechatLogin").getVisibility());
    }

    private View reopen() {
        View old = sdkView("sdk_loginview");
        SDKApp.Login(game, "", (id, sign, type) -> answer = new Object[] {id, sign, type});
        // The view id stays in place, so the wait compares object identity with the old view to
        // know the screen was rebuilt.
        waitUntil("new login view", () -> sdkView("sdk_loginview") != old);
        return sdkView("sdk_loginview");
    }

    @Test
    public void registerFillsTheLoginFieldsThatLogIn() throws Exception {
        // The register link opens the registration view on top of the login view, which stays open
        // underneath.
        View login = click(openLogin(true), "txtregister");
        View reg = sdkView("sdk_regview");
        // The password contains &, + and %, characters that would change meaning in a query
        // string.
        String name = unique("reg"), password = "pa&ss+w%rd";
        type(reg, "txtusername", name);
        type(reg, "txtpassword", password);
        type(reg, "txtpassword1", password);
        ((CheckBox) find(reg, "cbAgree")).setChecked(true);
        click(reg, "btnUserLogin");
        // Successful registration closes the registration view and copies the name and password
        // into the login fields.
        waitUntil("fields filled", () -> text(login, "txtusername").equals(name));
        assertEquals(password, text(login, "txtpassword"));
        assertNull(sdkView("sdk_regview"));
        // No recorded request contains the new name, so the registration data never appears in a
        // request address.
        assertEquals("name and password stay out of the address", 0, requests(name));
        click(login, "btnUserLogin");
        waitUntil("logged in", () -> answer != null);
    }

    @Test
    public void registerRefusesBadInputAndTakenNames() throws Exception {
        click(openLogin(true), "txtregister");
        View reg = sdkView("sdk_regview");
        String taken = unique("taken");
        // Registers the name on the platform first, so the final submit below is refused as taken.
        platform("/API/User/RegPass.ashx?U=" + taken + "&P=secret01");
        long before = requests("RegPass");
        // In order: box unticked, a 5-character name, a name with a space, a 5-character password,
        // and passwords that differ. Each case must raise its own Tip and send nothing.
        String[][] cases = {{taken, "secret01", "secret01"}, {"abc12", "secret01", "secret01"},
                {"abc 1234", "secret01", "secret01"}, {taken, "12345", "12345"}, {taken, "secret01", "secret02"}};
        for (String[] c : cases) {
            type(reg, "txtusername", c[0]);
            type(reg, "txtpassword", c[1]);
            type(reg, "txtpassword1", c[2]);
            click(reg, "btnUserLogin");
            ((CheckBox) find(reg, "cbAgree")).setChecked(true); // first case: box not ticked
        }
        assertEquals(List.of(Res.getString(app, "sdk_pleaseagreeprivacy"), Res.getString(app, "sdk_tip_UserName"),
                Res.getString(app, "sdk_tip_UserName"), Res.getString(app, "sdk_tip_Password"),
                Res.getString(app, "sdk_tip_PasswordVerify")), tips());
        // None of the refused cases reached the platform's RegPass endpoint.
        assertEquals(before, requests("RegPass"));

        // The inputs now pass the local checks, so the request goes out and the platform's
        // taken-name error appears as a toast. The view stays open.
        type(reg, "txtpassword1", "secret01");
        click(reg, "btnUserLogin");
        waitUntil("taken-name error", () -> "This account name is already taken.[1]".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, reg.getVisibility());
    }

    @Test
    public void userListPicksAndDeletesSavedAccounts() {
        View login = openLogin(true);
        String a = unique("ula"), b = unique("ulb");
        save(a, "pwa123", EnumDT.ENUserType.UserLogin);
        save(b, "pwb123", EnumDT.ENUserType.UserLogin);
        // The guest account is saved but left out of the list, which shows only the two password
        // accounts.
        save(unique("ulg"), "", EnumDT.ENUserType.Guest);

        click(login, "btnmoreuser");
        ListView list = (ListView) find(sdkView("sdk_userlistview"), "listviewdata");
        assertEquals(List.of(a, b), names(list));
        // Picking a row fills the login fields with that account's name and saved password and
        // closes the list.
        row(list, b, "txtitemusername").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(b, text(login, "txtusername"));
        assertEquals("pwb123", text(login, "txtpassword"));
        assertNull(sdkView("sdk_userlistview"));

        click(login, "btnmoreuser");
        list = (ListView) find(sdkView("sdk_userlistview"), "listviewdata");
        // Deleting removes both the row and the saved account. Deleting the last one closes the
        // list and clears the login fields.
        row(list, a, "btnDel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(b), names(list));
        assertTrue(saved(a).isEmpty());
        row(list, b, "btnDel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved(b).isEmpty());
        assertNull(sdkView("sdk_userlistview"));
        assertEquals("", text(login, "txtusername"));
        assertEquals("", text(login, "txtpassword"));
    }

    private List<String> names(ListView list) {
        // A ListView creates child rows only when laid out, so it is measured and laid out at
        // 320×480 before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), "txtitemusername"));
        // Sorted, so the comparison does not depend on the order in which rows come from the
        // store.
        Collections.sort(names);
        return names;
    }

    private View row(ListView list, String name, String id) {
        // Lays the list out first, so rows exist; a missing name fails the test with an
        // AssertionError.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), "txtitemusername").equals(name)) return find(list.getChildAt(i), id);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void findPasswordPrivacyTextAndShowPassword() {
        View login = click(openLogin(true), "txtre_password");
        WebView page = (WebView) find(sdkView("sdk_browser"), "webView");
        String url = shadowOf(page).getLastLoadedUrl();
        // The address ends with a _t value that the test does not check.
        assertTrue(url, url.startsWith(PLATFORM + "/User/findpw?&TypeId=1003&GameId=1&SystemId=3&AdsId=0&UserKey=&Lang=zh&ChannelId=1&isHeader=0&_t="));

        click(login, "txtAgree");
        String privacy = text(sdkView("sdk_privacyview"), "txtPrivacy");
        assertTrue(privacy, privacy.startsWith("Security Demo 隱私權政策\n\nSecurity Demo 只收集"));
        // The privacy template's {TITLE} placeholder must be replaced by the app's title.
        assertFalse(privacy.contains("{TITLE}"));

        EditText password = (EditText) find(login, "txtpassword");
        // Each press toggles the password field between masked and plain text.
        click(login, "btnDisplay");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, "btnDisplay");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void untickedPrivacyBoxStopsEveryWayIn() {
        // With the box unticked, all six ways in give exactly one privacy Tip each. No login
        // request is sent, no sign-in activity starts, and no registration or browser view opens.
        View login = openLogin(false);
        type(login, "txtusername", "player01");
        type(login, "txtpassword", "secret01");
        long before = requests("LoginPass");
        List<String> expected = new ArrayList<>();
        for (String id : List.of("btnUserLogin", "btnGuestLogin", "btnFacebookLogin", "btnWechatLogin", "txtregister", "txtre_password")) {
            click(login, id);
            expected.add(Res.getString(app, "sdk_pleaseagreeprivacy"));
        }
        assertEquals(expected, tips());
        assertEquals(before, requests("LoginPass"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(sdkView("sdk_regview"));
        assertNull(sdkView("sdk_browser"));
    }

    @Test
    public void accountLoginChecksNameAndPasswordBeforeTheNetwork() {
        View login = openLogin(true);
        long before = requests("LoginPass");
        // The first five pairs are a 5-character name, a name with a space, a 33-character name, a
        // 5-character password and a password with a space. The sixth pair raises no Tip.
        String[][] cases = {{"abc12", "secret01"}, {"abc 1234", "secret01"}, {"a".repeat(33), "secret01"},
                {"abcdef", "12345"}, {"abcdef", "secret 1"}, {"YOUR_TEST_USERNAME", "YOUR_TEST_PASSWORD"}};
        for (String[] c : cases) {
            type(login, "txtusername", c[0]);
            type(login, "txtpassword", c[1]);
            click(login, "btnUserLogin");
        }
        String name = Res.getString(app, "sdk_tip_UserName"), password = Res.getString(app, "sdk_tip_Password");
        assertEquals(List.of(name, name, name, password, password), tips());
        assertEquals(before, requests("LoginPass"));
        // The sixth pair opens ControlActivity instead of sending a login request.
        assertEquals(ControlActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsThePlatformError() throws Exception {
        String name = unique("wp");
        // The account exists on the platform and is saved locally with the right password; only
        // the typed password is wrong.
        platform("/API/User/RegPass.ashx?U=" + name + "&P=secret01");
        View login = openLogin(true);
        save(name, "secret01", EnumDT.ENUserType.UserLogin);
        type(login, "txtusername", name);
        type(login, "txtpassword", "wrong999");
        click(login, "btnUserLogin");
        waitUntil("wrong password", () -> "Wrong password.[1]".equals(ShadowToast.getTextOfLatestToast()));
        // After the platform rejects the password, the locally saved password is cleared.
        assertEquals("", saved(name).get("Password"));

        type(login, "txtusername", unique("nouser"));
        click(login, "btnUserLogin");
        waitUntil("unknown user", () -> "Account not found.[2]".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure reaches the game, and the same login view stays open.
        assertNull(answer);
        assertEquals(login, sdkView("sdk_loginview"));
    }
}
