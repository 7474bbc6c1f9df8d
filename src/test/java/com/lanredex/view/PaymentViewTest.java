/*
 * Tests the web payment page, PaymentView with PaymentMode 0. openPayPage logs a user in, starts a
 * payment, and checks the page address built from the order. It then returns the JavaScript
 * interface object registered under "Android". The tests call that object's methods as the page
 * would, and check what Unity hears, which views open or close, and the stored order rows.
 */
package com.lanredex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanredex.AppConfig;
import com.lanredex.PayTestCase;
import com.lanredex.sdk.Users;
import com.lanredex.tools.Comm_Order;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** PaymentView (mode 0): the platform's pay page and its JS bridge "Android"; the tests play the page's part. */
public class PaymentViewTest extends PayTestCase {

    /** Opens the pay page for the game's order and returns the object the page calls as "Android". */
    private PaymentView openPayPage(String user) throws Exception {
        login(user);
        // Mode 0 makes the pay request open the web page instead of the native purchase view.
        AppConfig.init().set("PaymentMode", "0");
        pay("elf_gp_ekiplay60", 0);
        WebView web = (WebView) find(payView("sdk_paymentview"), "webView");
        String url = shadowOf(web).getLastLoadedUrl();
        // The address carries the user key and the order's server, item and role fields as query
        // parameters; anything after RoleLevel is not checked.
        assertTrue(url, url.startsWith(PLATFORM + "/Pay/Index.html?UserKey=" + Users.init().getLoginUserKey()
                + "&ServerId=zone1&ItemCode=elf_gp_ekiplay60&RoleId=role1&RoleName=Hero&RoleLevel=3&"));
        // The object the page calls as "Android" is the PaymentView itself.
        return (PaymentView) shadowOf(web).getJavascriptInterface("Android");
    }

    @Test
    public void thePayPageClosesWithItsOwnOrderNumber() throws Exception {
        PaymentView page = openPayPage("paypage001");
        // Registers an order the SDK is waiting on, so closing with that number can complete it.
        Comm_Order.init().startListener("1", "elf_gp_ekiplay60", "GM-page-1", "G-1", "zone1", "role1", "Hero", 3);
        // Status 0 with the order number closes the page as paid; Unity gets EkiPlayPayOver for
        // that order and its stored row is removed.
        page.ClosePay(0, "GM-page-1");
        waitUntil("closed", () -> sdkView("sdk_paymentview") == null);
        assertEquals(List.of("GameManager.EkiPlayPayOver(GM-page-1)"), unity());
        assertTrue(orderRow("GM-page-1").isEmpty());
    }

    @Test
    public void thePageOpensPagesGooglePlayAndTheTokenApp() throws Exception {
        install("com.google.android.gms");
        install("com.rennonix.tokenapp");
        PaymentView page = openPayPage("paypage002");
        // The bridge opens another address in the SDK's browser view.
        page.OpenView(PLATFORM + "/Pay/Bank.html");
        WebView bank = (WebView) find(payView("sdk_browser"), "webView");
        assertEquals(PLATFORM + "/Pay/Bank.html", shadowOf(bank).getLastLoadedUrl());

        page.OpenGooglePlay("elf_gp_ekiplay300");
        // Billing is unavailable here, so a Google Play purchase stops at a Tip, leaving its order
        // row stored with Status 0.
        waitUntil("play answer", () -> tip().startsWith("Billing"));
        // The order number the page's Google Play purchase created is read from the view by
        // reflection.
        String playOrder = (String) getField(page, "_OrderSN");
        assertEquals(Map.of("Status", "0", "ItemCode", "elf_gp_ekiplay300"), orderRow(playOrder));

        // isSelectPackage is 1: the token app is asked for the page's item
        page.OpenTokeAppPay("elf_gp_ekiplay300");
        IntentForResult started = tokenAppStarted();
        assertEquals("elf_gp_ekiplay300", started.intent.getStringExtra("ItemCode"));
        String orderSN = started.intent.getStringExtra("OrderSN");
        answerTokenApp(started);
        // The token app's answer completes the order, so Unity hears PayOver for the number passed
        // to the token app, and the page closes.
        waitUntil("answer", () -> !unity().isEmpty());
        assertEquals(List.of("GameManager.EkiPlayPayOver(" + orderSN + ")"), unity());
        assertNull(sdkView("sdk_paymentview"));
    }

    @Test
    public void aCancelFromThePageReportsAFailure() throws Exception {
        PaymentView page = openPayPage("paypage003");
        // A non-zero status with no order number is a cancel, reported to Unity as a failure.
        page.ClosePay(1, "");
        waitUntil("closed", () -> sdkView("sdk_paymentview") == null);
        assertEquals("GameManager.EkiPlayPayFail(User cancel)", unity().get(0));
    }
}
