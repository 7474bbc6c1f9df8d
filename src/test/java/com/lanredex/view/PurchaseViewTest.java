/*
 * Tests the native purchase view across its pay routes. Those routes are the platform balance,
 * Google Play, the external token app and its download, and the screenshot, payment-failed and
 * close buttons. Each test logs a user in and starts a payment through the inherited helpers, then
 * presses a button on the view. It checks what Unity was told, the stored order rows, the
 * platform's records and the toasts or Tips shown. PaymentMode chooses whether the Google Play
 * button uses Play billing or the token app.
 */
package com.lanredex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.PayTestCase;
import com.lanredex.SDKApp;
import com.lanredex.sdk.Users;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

public class PurchaseViewTest extends PayTestCase {

    private String text(View view, String id) {
        return ((TextView) find(view, id)).getText().toString();
    }

    @Test
    public void gamePayShowsTheUserAndPaysFromTheBalance() throws Exception {
        login("paybalance1");
        // Replaces the activity before paying, so the test can check that the view is built on the
        // activity that asked for the payment.
        game = Robolectric.buildActivity(MainActivity.class).setup().get(); // the game pays from another screen
        pay("elf_gp_ekiplay60", 0);
        View view = payView("sdk_purchaseview");
        assertEquals(game, view.getContext());
        AppData data = AppData.init();
        // The pay call stores the order's fields in AppData; they are joined with spaces for a
        // single comparison.
        assertEquals("G-elf_gp_ekiplay60 elf_gp_ekiplay60 zone1 role1 Hero 3 ext", String.join(" ", data.get("GameOrderSN"),
                data.get("ItemCode"), data.get("ServerId"), data.get("RoleId"), data.get("RoleName"), data.get("RoleLevel"), data.get("Extra")));
        // The balance is fetched from the platform after the view opens, so the test polls for it.
        waitUntil("balance", () -> text(view, "txtBalance").equals("100"));
        assertEquals("paybalance1", text(view, "txtUserName"));
        assertEquals(String.valueOf(Users.init().getLoginUserId()), text(view, "txtUserId"));

        find(view, "btnBalancePay").performClick();
        // The purchase event is logged once the balance payment finishes, so its appearance marks
        // the end of the flow.
        waitUntil("purchase logged", () -> !ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());
        assertEquals(1, unity().size());
        assertTrue(unity().get(0), unity().get(0).matches("GameManager\\.EkiPlayPayOver\\(GM\\d+\\)"));
        assertNull(sdkView("sdk_purchaseview"));
        // The platform balance went from 100 to 40 after this payment.
        assertEquals("{\"code\":0,\"data\":40}", platform("/API/User/GetUserCash.ashx?userkey=" + Users.init().getLoginUserKey()));
        // A single purchase event carries amount 1.99 in USD with the item code as content id.
        assertEquals("event=fb_mobile_purchase amount=1.99 currency=USD params={fb_content_id=elf_gp_ekiplay60, "
                + "fb_content_type=product, fb_currency=USD}", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }

    @Test
    public void shortBalanceShowsThePlatformErrorAndKeepsTheViewOpen() throws Exception {
        login("payshort01");
        // This item costs more than the balance, so the platform refuses it.
        pay("elf_gp_ekiplay300", 0);
        find(payView("sdk_purchaseview"), "btnBalancePay").performClick();
        waitUntil("answer", () -> !unity().isEmpty());
        // The platform's message goes both to Unity as a failure and to a toast, and the view
        // stays open for another route.
        assertEquals(List.of("GameManager.EkiPlayPayFail(Your balance is too low.[3])"), unity());
        assertEquals("Your balance is too low.[3]", ShadowToast.getTextOfLatestToast());
        assertNotNull(sdkView("sdk_purchaseview"));
    }

    @Test
    public void googlePlayAnswersUnpaidUntilAPaidPurchaseIsDelivered() throws Exception {
        // Play services are installed but billing reports itself unavailable, so nothing is
        // charged and Unity hears nothing.
        install("com.google.android.gms");
        login("paygplay01");
        pay("elf_gp_ekiplay60", 0);
        find(payView("sdk_purchaseview"), "btnGoogleplay").performClick();
        Object view = getStatic(SDKApp.class, "_PurchaseView");
        waitUntil("play answer", () -> tip().startsWith("Billing"));
        assertEquals("Billing is not available on this device. Nothing was charged.", tip());
        String orderSN = (String) getField(view, "_OrderSN");
        // The order is stored with Status 0 while it waits for a purchase.
        assertEquals(Map.of("Status", "0", "ItemCode", "elf_gp_ekiplay60"), orderRow(orderSN));
        assertTrue(unity().isEmpty());

        // Reaches the billing client's purchase listener by reflection and delivers a purchase
        // whose purchaseState is 1, which Play billing uses for purchased.
        PurchasesUpdatedListener play = (PurchasesUpdatedListener) getField(getField(view, "_Billing"), "mPurchasesUpdatedListener");
        play.onPurchasesUpdated(new BillingResult(0, ""), List.of(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":"
                + "\"elf_gp_ekiplay60\",\"purchaseToken\":\"tok1\",\"purchaseState\":1}", "sig")));
        waitUntil("answer", () -> !unity().isEmpty());
        assertEquals(List.of("GameManager.EkiPlayPayOver(" + orderSN + ")"), unity());
        // The delivered purchase completes the stored order: Unity hears PayOver and the order row
        // is removed.
        assertTrue(orderRow(orderSN).isEmpty());
    }

    @Test
    public void tokenAppPayStartsTheTokenAppAndConfirmsItsAnswer() throws Exception {
        install("com.rennonix.tokenapp");
        login("paytoken01");
        // Mode 3 makes the Google Play button start the token app instead.
        AppConfig.init().set("PaymentMode", "3");
        pay("elf_gp_ekiplay60", 0);
        find(payView("sdk_purchaseview"), "btnGoogleplay").performClick();
        IntentForResult started = tokenAppStarted();
        String orderSN = started.intent.getStringExtra("OrderSN");
        // The order number handed to the token app starts with "GM", as the SDK's own order
        // numbers do.
        assertTrue(orderSN, orderSN.startsWith("GM"));
        assertEquals("elf_gp_ekiplay60", started.intent.getStringExtra("ItemCode"));
        answerTokenApp(started);
        waitUntil("answer", () -> !unity().isEmpty());
        assertEquals(List.of("GameManager.EkiPlayPayOver(" + orderSN + ")"), unity());
        assertNull(sdkView("sdk_purchaseview"));
    }

    @Test
    public void tokenAppPayAsksAndDownloadsTheTokenAppWhenMissing() throws Exception {
        login("paytokendl");
        AppConfig.init().set("PaymentMode", "3");
        pay("elf_gp_ekiplay60", 0);
        find(payView("sdk_purchaseview"), "btnGoogleplay").performClick();
        // The token app is not installed, so pressing the button asks whether to get it.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This payment needs the Game oToken app.", shadowOf(question).getTitle());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting downloads the APK from the platform and then starts an install activity, which
        // arrives asynchronously.
        waitUntil("install offered", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent apk = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertTrue(PlatformServer.requests.contains("GET /Download/TokenApp.apk"));
        File file = new File(apk.getData().getPath());
        // The 2048-byte download is written into the app's external files folder, and the install
        // intent points at that file.
        assertEquals(2048, file.length());
        assertEquals(app.getExternalFilesDir(null), file.getParentFile()); // the app's own folder
        assertEquals("Install it now?", ShadowToast.getTextOfLatestToast());
        install("com.rennonix.tokenapp");
        // Once the package is present, the token app is expected to start.
        tokenAppStarted();
    }

    @Test
    public void screenshotPaymentFailedAndCloseWithoutPaying() throws Exception {
        login("payscreen1");
        pay("elf_gp_ekiplay60", 0);
        View view = payView("sdk_purchaseview");
        // The screenshot is written as a PNG named GM_ plus digits into the public Pictures
        // folder, and the test expects exactly one file there.
        find(view, "btnCutImg").performClick();
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Screenshot saved.", ShadowToast.getTextOfLatestToast());
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName(), shots[0].getName().matches("GM_\\d+\\.png") && shots[0].length() > 0);

        find(view, "btnPaymentfailed").performClick();
        // With no unfinished orders stored, the payment-failed button only shows this Tip.
        waitUntil("no-orders tip", () -> tip().equals("No unfinished payment was found."));

        find(view, "btnClose").performClick();
        waitUntil("closed", () -> sdkView("sdk_purchaseview") == null);
        // Closing without paying reports a cancelled payment to Unity and removes the view.
        assertEquals(List.of("GameManager.EkiPlayPayFail(payment cancelled)"), unity());
    }
}
