package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanredex.module.dialog.Tip;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Helpers for the payment tests: a logged-in game, its pay call, and what Unity and the user see. */
public abstract class PayTestCase extends SdkTestCase {
    protected MainActivity game;

    /** Registers the account on the platform and logs in through the real LoginView, as the game does before paying. */
    protected void login(String name) throws Exception {
        platform("/API/User/RegPass.ashx?TypeId=1003&U=" + name + "&P=secret01");
        startSdk();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.startEkiPlayLogin();
        View login = payView("sdk_loginview");
        ((EditText) find(login, "txtusername")).setText(name);
        ((EditText) find(login, "txtpassword")).setText("secret01");
        ((CheckBox) find(login, "cbAgree")).setChecked(true);
        find(login, "btnUserLogin").performClick();
        waitUntil("logged in", () -> sdkView("sdk_loginview") == null && !unity().isEmpty());
        ShadowLog.clear();
    }

    /** The game's pay call: order, item, zone, role id, role name, extra, role level 3, VIP level. */
    protected void pay(String item, int vipLv) {
        game.startEkiPlayPay("G-" + item, item, "zone1", "role1", "Hero", "ext", 3, vipLv);
    }

    /** The SDK view with this layout, once shown. */
    protected View payView(String layout) {
        waitUntil(layout, () -> sdkView(layout) != null);
        return sdkView(layout);
    }

    /** What the game's Unity side received since login. */
    protected static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).toList();
    }

    /** The texts of the tips shown, oldest first. */
    protected List<String> tips() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Tip)
                .map(d -> ((TextView) d.findViewById(Res.Id(app, "txtmessage"))).getText().toString()).toList();
    }

    protected String tip() {
        List<String> tips = tips();
        return tips.isEmpty() ? "" : tips.get(tips.size() - 1);
    }

    /** The local Comm_Order row of an order number (empty when there is none). */
    protected static Map<String, String> orderRow(String orderSN) {
        return Comm_Order.init().getDB().getOne("Status,ItemCode", "OrderSN='" + orderSN + "'", "ID");
    }

    /** Waits until the game starts the token app for its result and returns that start. */
    protected IntentForResult tokenAppStarted() {
        IntentForResult[] started = new IntentForResult[1];
        waitUntil("token app", () -> (started[0] = shadowOf(game).getNextStartedActivityForResult()) != null && started[0].requestCode == Comm_TokenApp.TokenApp_RequestCode);
        assertEquals("com.rennonix.tokenapp/.PayActivity", started[0].intent.getComponent().flattenToShortString());
        return started[0];
    }

    /** The token app answers paid; the answer reaches the SDK through the game activity's onActivityResult. */
    protected void answerTokenApp(IntentForResult started) {
        Intent data = new Intent().putExtra("OrderSN", started.intent.getStringExtra("OrderSN"))
                .putExtra("ChannelOrderSN", "TK-1").putExtra("OriginalJson", "{\"receipt\":1}");
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, data);
    }
}
