/*
 * Base class for the SDK's Robolectric tests. The first test class to run starts the local
 * platform HTTP server on port 18188, and every test gets a fixed ANDROID_ID. Helpers pump the
 * main looper until a condition holds, reach private statics and fields by reflection, install
 * packages and GET text from the platform. After each test it cancels the floating button's dim
 * timer and resets the static fields of the SDK classes, keeping only the named ones, so the next
 * test starts from cleared singletons. Tests call startSdk before they rely on config values.
 */
package com.lanredex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lanredex.module.FloatMenuButton;
import com.lanredex.module.dialog.Loading;
import com.lanredex.module.dialog.Notice;
import com.lanredex.module.dialog.Tip;
import com.lanredex.sdk.EventLogs;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.GMWeixinAPI;
import com.lanredex.sdk.Users;
import com.lanredex.tools.Comm_Bugly;
import com.lanredex.tools.Comm_Order;
import com.lanredex.tools.Comm_TokenApp;
import com.lanredex.view.SDKBaseView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * Starts the platform stand-in once, waits for the SDK start that Robolectric's SDKApp.onCreate
 * began, and clears the SDK's static singletons after each test so the next test's start is
 * clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Base URL of the platform server; its port must match the one passed to PlatformServer.start
     * below.
     */
    protected static final String PLATFORM = "http://127.0.0.1:18188";
    private static boolean platformStarted;

    protected Application app;

    @BeforeClass
    public static void startPlatform() throws Exception {
        if (!platformStarted) {
            PlatformServer.start(18188);
            platformStarted = true;
        }
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the URLs and requests the SDK builds carry the known Android_Id
        // value that tests compare against.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper (and its clock) until the condition holds, for 15 s at most. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is on the wall clock. The condition is checked before each step, so a
        // condition that already holds returns at once after a final idle.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each pass moves the paused main looper's clock 100 ms and runs the delayed tasks due
            // in that window. Real time advances only by the 5 ms sleep, so looper time runs far
            // ahead of the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs tasks that are already due, so callers see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the SDK start: the remote config is stored. */
    protected void startSdk() {
        // A fresh AppConfig is read on each poll; APIDomain is non-empty only once the remote
        // config has been stored.
        waitUntil("remote config", () -> new AppConfig(app).get("APIDomain").length() > 0);
    }

    /** The SDK view shown under the given layout name, or null. */
    @SuppressWarnings("unchecked")
    protected static View sdkView(String name) {
        // Reads SDKBaseView's private static _viewList, which is null until set and again after
        // clearStatics resets it.
        Map<String, View> views = (Map<String, View>) getStatic(SDKBaseView.class, "_viewList");
        return views == null ? null : views.get(name);
    }

    /** Installs a package on the device, as a user would. */
    protected void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registers the package with the shadow package manager so that lookups for it succeed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected View find(View root, String id) {
        // Res.Id resolves the id name to its numeric resource id at run time.
        return root.findViewById(Res.Id(app, id));
    }

    /** A GET to the platform stand-in, answered as text. */
    protected static String platform(String pathAndQuery) throws Exception {
        // The body is read whole and decoded as UTF-8. An error status makes getInputStream throw,
        // which fails the calling test.
        HttpURLConnection conn = (HttpURLConnection) new URL(PLATFORM + pathAndQuery).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * Finds only fields the type declares itself, not inherited ones, and bypasses access checks;
     * a missing field becomes a RuntimeException.
     */
    protected static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The field is looked up on the object's runtime class only, so a field declared in a
     * superclass is not found.
     */
    protected static Object getField(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Order matters: the timer is cancelled while FloatMenuButton._this still points at the
     * button, before reset(FloatMenuButton.class) sets it to null.
     */
    @After
    public void clearStatics() throws Exception {
        // the floating button's dim timer runs on real time and would fire in the next test
        Object button = getStatic(FloatMenuButton.class, "_this");
        if (button != null && getField(button, "_TimerTask_StaticMode") != null) {
            ((TimerTask) getField(button, "_TimerTask_StaticMode")).cancel();
        }
        // TableName and Fields are kept on these storage classes, and their other non-final
        // statics are cleared.
        reset(AppConfig.class, "TableName", "Fields");
        reset(AppData.class, "TableName", "Fields");
        reset(Users.class, "TableName", "Fields");
        reset(Comm_Order.class, "TableName", "Fields");
        // SDKApp keeps only AppConfigCallback and JavaScriptManage keeps only mHandler; their
        // other non-final statics are cleared.
        reset(SDKApp.class, "AppConfigCallback");
        reset(JavaScriptManage.class, "mHandler");
        // These classes keep nothing: each of their static, non-final fields goes back to its
        // default.
        for (Class<?> type : Arrays.asList(EventLogs.class, GMAPI.class, SDKBaseView.class, FloatMenuButton.class,
                Tip.class, Loading.class, Notice.class, Comm_TokenApp.class, GMWeixinAPI.class, Comm_Bugly.class)) {
            reset(type);
        }
    }

    /**
     * Resets each static, non-final field the type declares, except those named in keep, to a
     * default value chosen by the field's type.
     */
    private static void reset(Class<?> type, String... keep) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Arrays.asList(keep).contains(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            Class<?> kind = field.getType();
            // String becomes "" rather than null, int becomes 0, long becomes 0L, boolean becomes
            // false, and any other type becomes null.
            field.set(null, kind == String.class ? "" : kind == int.class ? 0 : kind == long.class ? 0L : kind == boolean.class ? false : null);
        }
    }
}
