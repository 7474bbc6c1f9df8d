/*
 * Drives the SDK's floating menu button inside a Robolectric game activity. Each test saves a
 * logged-in user, shows the button, waits for its window, and then taps, drags or closes it by
 * sending touch events to btnMain. A tap hides the button and opens the sdk_floatmenuview view.
 * That view's rows start browser choosers or load the user centre into sdk_browser, and the tests
 * compare the opened URLs with their _t time stamps blanked. Config values set before the menu
 * opens decide which rows show, and a drag ends with the button docked at a screen edge and later
 * half hidden.
 */
package com.lanredex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanredex.AppConfig;
import com.lanredex.SdkTestCase;
import com.lanredex.sdk.Users;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloatMenuTest extends SdkTestCase {
    /**
     * Expected query pieces. USER carries the type, game and system ids. REST carries the saved
     * user's key fkey01, the language, channel, header flag and a blanked _t.
     */
    private static final String USER = "&TypeId=1003&GameId=1&SystemId=3";
    private static final String REST = "&UserKey=fkey01&Lang=en&ChannelId=1&isHeader=0&_t=";
    /**
     * The button under test; showButton sets it, and dragTo and the tests read its private fields.
     */
    private FloatMenuButton button;

    private View showButton() {
        startSdk();
        ContentValues user = new ContentValues();
        user.put("UserId", 20001);
        user.put("UserSign", "sign");
        user.put("UserKey", "fkey01");
        user.put("UserName", "floater01");
        user.put("RegType", 1003);
        // This saved user is the current login the menu's URLs are built for; its UserKey fkey01
        // appears in REST.
        Users.init().Save(user);
        button = FloatMenuButton.init(Robolectric.buildActivity(MainActivity.class).setup().get());
        button.show();
        // _view is the button's private window view; isAttachedToWindow becomes true only once the
        // window has been added.
        View view = (View) getField(button, "_view");
        waitUntil("button window", view::isAttachedToWindow);
        return view;
    }

    private View openMenu(View buttonView) {
        // A down and an up at x 10 with no move between them count as a tap, which hides the
        // button and opens the menu.
        touch(find(buttonView, "btnMain"), 10, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, buttonView.getVisibility());
        waitUntil("menu", () -> sdkView("sdk_floatmenuview") != null && sdkView("sdk_floatmenuview").isAttachedToWindow());
        return sdkView("sdk_floatmenuview");
    }

    /** The page a chooser started from the menu opens, without its _t time stamp. */
    private String opened() {
        // Each link is started as an ACTION_CHOOSER that wraps an ACTION_VIEW intent.
        // getNextStartedActivity hands them out in order, so each call consumes one.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // _t carries the current time, so its digits are blanked before comparing against a fixed
        // string.
        return view.getDataString().replaceAll("_t=\\d+", "_t=");
    }

    private static void touch(View view, int rawX, int... actions) {
        for (int action : actions) {
            // Each event has downTime and eventTime 0, the given x and y 200; the idle afterwards
            // runs what the touches posted.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dragTo(View buttonView, int rawX) {
        // Down, move and up at the same x: the button is dragged there, and the release lets it
        // slide to an edge.
        touch(find(buttonView, "btnMain"), rawX, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getField(button, "mWMParams");
        int start = params.x;
        // Docked means the edge timer has gone and x has moved from where the drag left it.
        waitUntil("docked", () -> getField(button, "mEdgeMoveTimer") == null && params.x != start);
        assertEquals(176, params.y);
        return params.x;
    }

    @Test
    public void buttonOpensTheMenuWhoseHomePageOpensAndComesBackWhenTheMenuCloses() {
        View buttonView = showButton();
        View menu = openMenu(buttonView);
        find(menu, "btnWeb").performClick();
        assertEquals(PLATFORM + "/Web/Index.html?" + USER + REST, opened());

        touch(menu, 2, MotionEvent.ACTION_DOWN);
        waitUntil("menu closed", () -> !menu.isAttachedToWindow());
        assertNull(sdkView("sdk_floatmenuview"));
        assertEquals(View.VISIBLE, buttonView.getVisibility());
    }

    @Test
    public void dragDocksToTheNearerEdgeThenTheButtonDimsHalfHidden() throws Exception {
        // An earlier test's button may still post its 3 s dim, which sets the shared static
        // isTranslucent; let those run out, then clear the flag for this test's button.
        long start = System.currentTimeMillis();
        // 3.5 s of real time passes while the loop keeps idling the looper, which leaves a margin
        // past the earlier 3 s dims.
        waitUntil("earlier buttons' dim timers", () -> System.currentTimeMillis() - start > 3500);
        Field translucent = FloatMenuButton.class.getDeclaredField("isTranslucent");
        translucent.setAccessible(true);
        translucent.set(null, false);
        View buttonView = showButton();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int half = buttonView.getWidth() / 2;
        // Screen width W and half width h; for example, with W 320 and h 20 the releases are at
        // 270, 179 and 180, and they dock at 320, 0 and 0. The last two assertions pin the
        // boundary: a release at W/2 + h still docks left.
        assertEquals(width, dragTo(buttonView, width - 2 * half - 10));
        assertEquals(0, dragTo(buttonView, width / 2 - 1 + half));
        assertEquals(0, dragTo(buttonView, width / 2 + half));
        // The dim slides the docked button half its width off screen, which at the left edge is
        // translationX -half.
        waitUntil("dimmed", () -> buttonView.getTranslationX() == -half);
    }

    @Test
    public void closedButtonStopsItsPendingSlideAndShowsAgain() {
        View buttonView = showButton();
        // The release schedules the slide, and close must stop it. Idling past the slide's delay
        // then shows that nothing runs on the closed button before show adds it again.
        touch(find(buttonView, "btnMain"), 300, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        button.close();
        waitUntil("closed", () -> !buttonView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the slide's 500 ms delay
        button.show();
        // _view is read again, so the check holds for whichever view the second show put there.
        waitUntil("shown again", () -> getField(button, "_view") != null && ((View) getField(button, "_view")).isAttachedToWindow());
    }

    @Test
    public void menuShowsOnlyTheRowsTheConfigTurnsOn() {
        View buttonView = showButton();
        AppConfig config = new AppConfig(app);
        // The values are set after the button shows and before the menu opens. Web 0 hides Home,
        // Payment 2 hides Payment, and FBGroup 0 hides FBGroups; User and CSC, left as stored,
        // stay visible.
        config.set("OpenFloatMenu_Web", "0");
        config.set("OpenFloatMenu_Payment", "2");
        config.set("OpenFloatMenu_FBGroup", "0");
        View menu = openMenu(buttonView);
        assertEquals(View.GONE, find(menu, "layout_Home").getVisibility());
        assertEquals(View.VISIBLE, find(menu, "layout_User").getVisibility());
        assertEquals(View.GONE, find(menu, "layout_Payment").getVisibility());
        assertEquals(View.VISIBLE, find(menu, "layout_CSC").getVisibility());
        assertEquals(View.GONE, find(menu, "layout_FBGroups").getVisibility());
    }

    @Test
    public void eachRowOpensItsPageWithTheParametersItAdds() {
        View buttonView = showButton();
        // This address is opened exactly as given, with no parameters added, unlike the platform
        // pages.
        new AppConfig(app).set("OpenFloatMenu_CustomerServiceURL", "https://www.facebook.com/ekiplay.help");
        View menu = openMenu(buttonView);
        find(menu, "btnCustomerService").performClick();
        assertEquals("https://www.facebook.com/ekiplay.help", opened());
        find(menu, "btnFacebookGroups").performClick();
        assertEquals(PLATFORM + "/Groups/Index.html", opened());
        find(menu, "btnPayment").performClick();
        String pay = opened();
        // SDKTime changes from run to run, so the payment URL is matched in two fixed pieces
        // rather than whole.
        assertTrue(pay, pay.startsWith(PLATFORM + "/Pay/Index.html?isHeader=0&PayTypeIdList=36,193,195&isSelectGame=1"
                + "&isSelectPackage=1&isSelectArea=0&isSelectCard=0&UserKey=fkey01&SDKTime="));
        assertTrue(pay, pay.contains("&_t=&&GameId=1&ChannelId=1&Android_Id=a1b2c3d4e5f60718&SystemId=3&"));
        find(menu, "btnUserManage").performClick();
        // User management opens inside the SDK's own sdk_browser view instead of a chooser, so its
        // URL is read from the WebView's shadow.
        waitUntil("user centre", () -> sdkView("sdk_browser") != null);
        String page = shadowOf((WebView) find(sdkView("sdk_browser"), "webView")).getLastLoadedUrl();
        assertEquals(PLATFORM + "/User/Main?" + USER + "&AdsId=0" + REST, page.replaceAll("_t=\\d+", "_t="));
    }
}
