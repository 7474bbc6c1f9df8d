/*
 * Drives ControlActivity, the SDK's console screen, under Robolectric. One test fixes the package
 * signature, a saved user and two stored codes before the activity starts, then checks the text
 * the console writes into its Content field. The other test presses each console button in turn
 * and checks what follows: the Tip dialogs, the login and purchase views, the order fields stored
 * in AppData, and the floating button. Both tests build the activity through console(), which
 * starts the SDK first.
 */
package com.lanredex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanredex.AppData;
import com.lanredex.Res;
import com.lanredex.SdkTestCase;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.Tip;
import com.lanredex.sdk.Users;

import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ControlActivityTest extends SdkTestCase {

    /**
     * Starts the SDK before building the activity, so the console reads an initialised SDK;
     * setup() runs the activity through create, start and resume.
     */
    private ControlActivity console() {
        startSdk();
        return Robolectric.buildActivity(ControlActivity.class).setup().get();
    }

    @Test
    public void consoleShowsPackageKeyHashUserCodesAndConfig() throws Exception {
        // The package info, user and data must all be in place before console() builds the
        // activity. The console reads them when it fills its text, and later changes would not
        // show.
        startSdk();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With a single known signature, the expected fbs value can be computed here: the SHA
        // digest of the same four bytes, Base64-encoded without line breaks.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        String keyHash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[] {1, 2, 3, 4}), Base64.NO_WRAP);
        ContentValues user = new ContentValues();
        user.put("UserKey", "ckey01");
        user.put("UserName", "console01");
        Users.init().Save(user);
        AppData.init().set("giftcode", "GIFT7");
        AppData.init().set("promoCode", "PROMO8");

        ControlActivity console = console();
        // Runs the main-thread work still queued, so the Content field is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((EditText) console.findViewById(Res.Id(app, "Content"))).getText().toString();
        // A heading and a blank line come first, then CRLF-ended key=value lines in this order:
        // package name, key hash, UserKey, then the two stored codes. The config keys are only
        // required to appear somewhere after them.
        assertTrue(text, text.startsWith("初始化\n\nPackName=com.rennonix.ynsngame.ekiplay\r\nfbs=" + keyHash + "\r\nUserKey=ckey01\r\n"
                + "giftcode=GIFT7\r\npromoCode=PROMO8\r\n"));
        assertTrue(text, text.contains("\r\nGameId=1\r\n"));
        assertTrue(text, text.contains("\r\nPayKey=demo-pay-key-1\r\n"));
        assertTrue(text, text.contains("\r\nAPIDomain=" + PLATFORM + "\r\n"));
    }

    @Test
    public void buttonsLogInPayShowTwoTipsAndTheFloatingButton() {
        ControlActivity console = console();
        console.findViewById(Res.Id(app, "btnDialog")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only Tip dialogs are counted. The first must already be dismissed and only the second
        // still showing with its own text.
        List<Dialog> tips = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Tip).collect(Collectors.toList());
        assertEquals(2, tips.size());
        assertFalse(tips.get(0).isShowing());
        assertTrue(tips.get(1).isShowing());
        assertEquals("測試2", ((TextView) tips.get(1).findViewById(Res.Id(app, "txtmessage"))).getText().toString());

        console.findViewById(Res.Id(app, "GMLogin")).performClick();
        // The login and pay buttons open SDK views asynchronously, so the test polls rather than
        // idling once.
        waitUntil("login view", () -> sdkView("sdk_loginview") != null);

        console.findViewById(Res.Id(app, "GMPay")).performClick();
        waitUntil("purchase view", () -> sdkView("sdk_purchaseview") != null);
        // The pay button stores a fixed order in AppData. The seven keys are read in this order
        // and joined with "|" for a single comparison.
        assertEquals("CP2019010911311254DX|elf_gp_ekiplay60|1|1066|中文名字|50|key1=value1&key2=value2", String.join("|",
                List.of("GameOrderSN", "ItemCode", "ServerId", "RoleId", "RoleName", "RoleLevel", "Extra").stream()
                        .map(AppData.init()::get).collect(Collectors.toList())));

        console.findViewById(Res.Id(app, "btnFloat")).performClick();
        // Reaches the floating button's view through the static _this instance by reflection. It
        // counts as shown once it is attached to a window.
        View button = (View) getField(getStatic(FloatMenuButton.class, "_this"), "_view");
        waitUntil("floating button", button::isAttachedToWindow);
    }
}
