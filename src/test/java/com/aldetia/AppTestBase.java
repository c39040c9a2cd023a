package com.aldetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cloudserver.CloudServer;
import com.bsj.cloud_comm.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.x;

import wendu.dsbridge.DWebView;

/**
 * The app under Robolectric against the cloud server stand-in, which the server setting points at. One server
 * and one external storage folder serve all tests, as the app keeps both addresses in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CloudServer server;
    private static JsonObject original;
    private static Path external;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The static server outlives a test class, so later classes reuse it.
        if (server == null) {
            server = CloudServer.start(new File("stubs/cloudserver/cloud-data.json"));
            // Set once, because SERVER_URL and Resource's paths are fixed when their classes first
            // load.
            System.setProperty("tracking.server", server.url());
            // Snapshot of the starting data, restored before each test.
            original = server.data().deepCopy();
            external = Files.createTempDirectory("external");
        }
    }

    @Before
    public void setUpApp() throws Exception {
        // Only keys in the snapshot are restored; a key a test adds stays.
        for (String key : original.keySet()) {
            server.data().add(key, original.get(key).deepCopy());
        }
        // Always the same folder, because Resource.FILE_PATH keeps the first one it saw.
        ShadowEnvironment.setExternalStorageDirectory(external);
        app = RuntimeEnvironment.getApplication();
        // Clears the application xUtils holds, so init binds this test's new Robolectric
        // application.
        Field field = x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, null);
        x.Ext.init(app);
    }

    /** Runs the main looper, where the HTTP answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of about 10 ms real time, roughly 5 s, then fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps a view as a user does: xUtils drops a tap within 300 ms (real time) of the last one. */
    protected static void click(View view) throws InterruptedException {
        // 310 ms keeps this tap just outside xUtils' 300 ms window after the previous one.
        Thread.sleep(310);
        view.performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForStart() throws InterruptedException {
        // Peeks without taking the intent off the queue; nextStarted takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected void grantAll() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** WebActivity with its permissions granted, after its page load. */
    protected WebActivity launchWeb() throws Exception {
        grantAll();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        // 200 ms of looper time for the page load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    protected static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** Calls the JavaScript API as the page's script does, through the bridge's one interface. */
    protected static String js(Activity activity, String method, String arg) throws Exception {
        // "cb" is the callback name passed along with the call.
        return ((DWebView.Bridge) shadowOf(web(activity)).getJavascriptInterface("_dsbridge")).call(method, arg, "cb");
    }

    /** Answers the last call of a page handler as the page's script does. */
    protected static void answer(Activity activity, String value) throws Exception {
        String script = shadowOf(web(activity)).getLastEvaluatedJavascript();
        // Takes the number after the script's last comma, without the closing character: "...,7)"
        // gives 7.
        int id = Integer.parseInt(script.substring(script.lastIndexOf(',') + 1, script.length() - 1));
        ((DWebView.Bridge) shadowOf(web(activity)).getJavascriptInterface("_dsbridge")).returnValue(id, value);
    }
}
