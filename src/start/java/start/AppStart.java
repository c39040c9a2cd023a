/*
 * Boots the app under Robolectric against a local cloud server loaded from a JSON data file and
 * launches its launcher activity with all requested permissions granted. It then waits for a popup
 * and prints the activity class, the web view's last loaded URL, the splash view's visibility and
 * the update dialog's title and content, or "no newer version" when none appeared.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cloudserver.CloudServer;
import com.bsj.cloud_comm.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, this app's host here (see README): the cloud server stand-in, the launcher
 * activity with its permissions granted, the page load and the update check; then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(new File("stubs/cloudserver/cloud-data.json"));
        // Has effect only if set before TrackingApiConfig is first loaded, since SERVER_URL reads
        // the property once.
        System.setProperty("tracking.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Finds the launcher activity through the manifest rather than by a fixed class name.
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        PopupWindow dialog = null;
        // Polls at most 500 times, each round advancing the main looper 10 ms and sleeping 10 ms
        // of real time so background HTTP replies can land, about 5 s in all.
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            // Any popup counts as the update dialog; its text is read through the common dialog's
            // view ids.
            dialog = shadowOf(app).getLatestPopupWindow();
        }
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("page: " + shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        System.out.println("splash: " + (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("update check: " + (dialog == null ? "no newer version"
                : ((TextView) dialog.getContentView().findViewById(R.id.dialog_common_title_tv)).getText() + " "
                + ((TextView) dialog.getContentView().findViewById(R.id.dialog_common_content_tv)).getText()));
        server.stop();
    }
}
