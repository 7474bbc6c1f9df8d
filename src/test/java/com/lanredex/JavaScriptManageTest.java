/*
 * Drives the JavaScriptManage bridge the way a web page would, on a game activity with a WebView.
 * The tests check Facebook sharing and its answer back to the page, opening pages in a named or
 * the default browser, launching other installed apps, and opening a Facebook page in the Facebook
 * app when it is installed. started() describes the next activity the game started, so each
 * assertion compares action, data and component as one string.
 */
package com.lanredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.facebook.share.widget.ShareDialog;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JavaScriptManageTest extends SdkTestCase {
    /**
     * Prefix of started()'s text for a VIEW intent, such as "android.intent.action.VIEW ".
     */
    private static final String VIEW = Intent.ACTION_VIEW + " ";
    private static final String PAGE = PLATFORM + "/Web/Index.html";
    private MainActivity game;
    private WebView web;

    /** The game's web page with the bridge registered, as a game registers it. */
    private JavaScriptManage bridge() {
        // setup() runs the activity through create, start and resume, as a running game would be.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = new WebView(game);
        JavaScriptManage bridge = new JavaScriptManage(game, web);
        // The bridge is registered under the name "GMJs".
        web.addJavascriptInterface(bridge, "GMJs");
        return bridge;
    }

    private String started() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The text joins action, data and component. An intent with no component shows "null" at
        // the end.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString() + " " + intent.getComponent();
    }

    @Test
    public void pageSharesOnFacebookAndHearsTheAnswer() {
        bridge().FBShare("Title", "Text", PLATFORM + "/i.png", PAGE);
        // The first pass sends RESULT_OK and expects sharecallback(1). The second sends 0
        // (RESULT_CANCELED) and expects sharecallback(0).
        for (int ok = 1; ok >= 0; ok--) {
            game.onActivityResult(ShareDialog.REQUEST_CODE, ok == 1 ? Activity.RESULT_OK : 0, null);
            waitUntil("answer", () -> true);
            assertEquals("javascript:mqfblike.sharecallback(" + ok + ")", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void pageOpensBrowsersAndInstalledApps() {
        JavaScriptManage bridge = bridge();
        bridge.OpenBrowser(PAGE);
        // OpenBrowser targets the com.android.browser activity explicitly, whereas
        // OpenDefaultBrowser leaves the component empty.
        assertEquals(VIEW + PAGE + " ComponentInfo{com.android.browser/com.android.browser.BrowserActivity}", started());
        bridge.OpenDefaultBrowser(PAGE);
        assertEquals(VIEW + PAGE + " null", started());

        String other = "com.rennonix.othergame";
        bridge.OpenApp(other);
        // Without a launcher activity the package has no launch intent, so nothing starts.
        assertNull(started());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = other;
        launcher.activityInfo.name = other + ".Main";
        // Registering a MAIN/LAUNCHER activity for the package gives it a launch intent, and
        // OpenApp then starts that component.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(other), launcher);
        bridge.OpenApp(other);
        assertEquals("android.intent.action.MAIN null ComponentInfo{" + other + "/" + other + ".Main}", started());

        // With checkActivities on, Robolectric throws for intents that no registered activity
        // resolves, so the named browser can no longer be started.
        shadowOf(app).checkActivities(true); // no com.android.browser here: the default browser opens the page
        // Registering a resolver for the page's VIEW intent lets the fallback start succeed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), launcher);
        bridge.OpenBrowser(PAGE);
        assertEquals(VIEW + PAGE + " null", started());
    }

    @Test
    public void facebookPageOpensInTheFacebookAppOnlyWhenItIsInstalled() {
        JavaScriptManage bridge = bridge();
        String fanPage = "https://www.facebook.com/ekiplay";
        bridge.OpenFBPage(fanPage);
        // Without the Facebook app the page opens as a plain VIEW of its https address.
        assertEquals(VIEW + fanPage + " null", started());
        install("com.facebook.katana");
        bridge.OpenFBPage(fanPage);
        assertEquals(VIEW + "fb://facewebmodal/f?href=https%3A%2F%2Fwww.facebook.com%2Fekiplay null", started());
    }
}
