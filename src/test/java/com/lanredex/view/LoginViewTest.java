/*
 * Logs a registered account in through the game's own login entry point. It fills the login view
 * and checks both the Unity success message and the SDK's record of the logged-in user.
 */
package com.lanredex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanredex.SdkTestCase;
import com.lanredex.sdk.Users;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LoginViewTest extends SdkTestCase {

    @Test
    public void accountLoginSavesTheUserAndAnswersUnity() throws Exception {
        // Registers the account on the test platform, so the login request below succeeds.
        platform("/API/User/RegPass.ashx?TypeId=1003&U=player01&P=secret01");
        startSdk();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The game's own entry point, rather than SDKApp.Login, opens the login view.
        game.startEkiPlayLogin();
        waitUntil("login view", () -> sdkView("sdk_loginview") != null);
        View login = sdkView("sdk_loginview");
        ((EditText) find(login, "txtusername")).setText("player01");
        ((EditText) find(login, "txtpassword")).setText("secret01");
        ((CheckBox) find(login, "cbAgree")).setChecked(true);
        find(login, "btnUserLogin").performClick();
        // The answer reaches Unity asynchronously, so the test polls the Unity log tag for its
        // first message.
        waitUntil("unity answer", () -> ShadowLog.getLogsForTag("Unity").size() > 0);
        String msg = ShadowLog.getLogsForTag("Unity").get(0).msg;
        assertTrue(msg, msg.startsWith("GameManager.EkiPlayLoginSucCallBack("));
        // The SDK records the account as the current login.
        assertEquals("player01", Users.init().getLoginUserName());
    }
}
