package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanredex.tools.Comm_Order;

import java.util.List;

import org.junit.Test;

import platform.PlatformServer;

/** SDKApp.Payment's rules: re-submitting unconfirmed paid orders first, and the payment-mode rule. */
public class PaymentTest extends PayTestCase {

    private static List<String> requestsSince(int from) {
        return List.copyOf(PlatformServer.requests.subList(from, PlatformServer.requests.size()));
    }

    @Test
    public void paidButUnconfirmedOrdersAreResubmittedFirstAtMostFiveTimes() throws Exception {
        install("com.google.android.gms");
        login("payresubmit");
        // A real Play order that Play then charged, but whose confirmation never reached the platform.
        pay("elf_gp_ekiplay60", 0);
        View view = payView("sdk_purchaseview");
        find(view, "btnGoogleplay").performClick();
        Object purchaseView = getStatic(SDKApp.class, "_PurchaseView");
        waitUntil("play answer", () -> tip().startsWith("Billing"));
        String paid = (String) getField(purchaseView, "_OrderSN");
        Comm_Order orders = Comm_Order.init();
        orders.PurchaseSuccess(paid, "GPA.1", "{\"orderId\":\"GPA.1\"}", "tok1");
        // A paid order the platform does not know: every re-submission fails.
        orders.startListener("1", "elf_gp_ekiplay60", "GM-lost", "G-lost", "zone1", "role1", "Hero", 3);
        orders.PurchaseSuccess("GM-lost", "GPA.2", "{\"orderId\":\"GPA.2\"}", "tok2");
        find(view, "btnClose").performClick();
        waitUntil("closed", () -> sdkView("sdk_purchaseview") == null);

        int from = PlatformServer.requests.size();
        pay("elf_gp_ekiplay60", 0);
        waitUntil("re-submitted", () -> tip().startsWith("Unfinished payments have"));
        assertEquals(0, orders.checkAbnormalOrder());
        // one confirmation for the known order, five tries for the lost one
        assertEquals(List.of("POST /API/Pay/PayAPI.ashx"), requestsSince(from).stream().distinct().toList());
        assertEquals(6, requestsSince(from).size());
        List<String> tips = tips();
        assertEquals(List.of("Unfinished payments found. Resubmitting...", "Too many resubmissions. Please contact customer service.",
                "Unfinished payments have been completed."), tips.subList(tips.size() - 3, tips.size()));
    }

    @Test
    public void thePaymentModeRuleChoosesTheView() throws Exception {
        login("payrule001");
        AppConfig.init().set("PaymentModeRuleStatus", "1");
        // From VIP level 5 the rule gives mode 0 (PaymentView) over the config's mode 2.
        pay("elf_gp_ekiplay60", 5);
        ((View) getField(find(payView("sdk_paymentview"), "webView"), "btnClose")).performClick();
        waitUntil("closed", () -> sdkView("sdk_paymentview") == null);
        // Below it the platform answers 99, which keeps the config's mode (now 0).
        AppConfig.init().set("PaymentMode", "0");
        int from = PlatformServer.requests.size();
        pay("elf_gp_ekiplay60", 0);
        payView("sdk_paymentview");
        assertEquals("POST /API/Pay/PaymentMode.ashx", requestsSince(from).get(0));
        assertNull(sdkView("sdk_purchaseview"));
    }

    @Test
    public void anUnansweredPaymentModeRuleKeepsTheConfigsMode() throws Exception {
        login("payrule002");
        AppConfig.init().set("PaymentModeRuleStatus", "1");
        AppConfig.init().set("PaymentModeRuleUrl", PLATFORM + "/API/Pay/Missing.ashx");
        pay("elf_gp_ekiplay60", 5);
        payView("sdk_purchaseview");
        assertTrue(PlatformServer.requests.contains("POST /API/Pay/Missing.ashx"));
        assertNull(sdkView("sdk_paymentview"));
    }
}
