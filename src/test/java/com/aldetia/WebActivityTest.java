/*
 * Tests WebActivity, which loads the page at Resource.HTML_PATH into a WebView. The tests cover
 * startup and permissions, the app update dialog, and the WebViewfinish and olderVersion bridge
 * calls that open the old login screens. They also cover the back key, lifecycle, location,
 * navigation, and ringtone with vibration. Most tests begin with launchWeb and read the shadow
 * WebView's last loaded URL or evaluated script, toasts, preferences and started intents. The
 * private fields locationClient and mMediaPlayer are read by reflection, so renaming them breaks
 * these tests.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.bsj.application.Resource;
import com.bsj.cloud_comm.R;
import com.bsj.company.data.QueryData;
import com.bsj.util.CommonUtil;

import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.personal.main.CloudMainActivity;

import android.content.Context;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class WebActivityTest extends AppTestBase {

    @Test
    public void startLoadsPageAndCleansPreferencesOnFirstStartOnly() throws Exception {
        // Seeded true so that the first start can be seen resetting it.
        CommonUtil.setPreferences("cloudAutoLogin", true);
        WebActivity activity = launchWeb();
        assertEquals(Resource.HTML_PATH, shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertFalse((boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class));
        // The first start records isFirstCleanPre through QueryData, and a second start leaves the
        // re-seeded preference unchanged.
        assertTrue(new QueryData(app).select("String", "isFirstCleanPre"));
        CommonUtil.setPreferences("cloudAutoLogin", true);
        launchWeb();
        assertTrue((boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class));
    }

    @Test
    public void startAsksForPermissionsAndLoadsThePageEvenWhenRefused() throws Exception {
        // Built directly rather than through launchWeb, and no URL is loaded until the permission
        // answer arrives.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertNull(shadowOf(web(activity)).getLastLoadedUrl());
        // New int arrays hold 0, which equals PERMISSION_GRANTED, so only the first permission is
        // reported denied.
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(0, asked, results);
        assertEquals("请开通相关权限，否则无法正常使用本应用！", ShadowToast.getTextOfLatestToast());
        // After 200 ms of looper time the page is loaded despite the refusal.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(Resource.HTML_PATH, shadowOf(web(activity)).getLastLoadedUrl());
    }

    private PopupWindow updateDialog() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedThenInstalledThroughTheFileProvider() throws Exception {
        launchWeb();
        // The installed version here is older than the server's 1.0.1, which names the APK below.
        waitFor(() -> updateDialog() != null);
        View dialog = updateDialog().getContentView();
        assertEquals("检测到新版本，是否更新？", text(dialog, R.id.dialog_common_content_tv));
        dialog.findViewById(R.id.dialog_common_certain_tv).performClick();
        // Confirming starts the download, and the confirm button changing to 安装 marks it finished.
        waitFor(() -> "安装".equals(text(dialog, R.id.dialog_common_certain_tv)));
        dialog.findViewById(R.id.dialog_common_certain_tv).performClick();
        // Without install permission the tap only toasts and opens the unknown-sources settings
        // screen.
        assertEquals("请允许安装未知应用！", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        dialog.findViewById(R.id.dialog_common_certain_tv).performClick();
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered as a content URI from the app's file provider rather than as a file
        // path.
        assertEquals("content://com.bsj.cloud_comm.fileProvider/external/cloud_comm/apk/cloud_comm_1.0.1.apk",
                install.getData().toString());
    }

    @Test
    public void noUpdateDialogWhenTheAppIsAsNewAsTheServerOrNewer() throws Exception {
        // 1.0.1 equals the server version and 1.1 is newer, so neither may get the dialog.
        for (String version : new String[]{"1.0.1", "1.1"}) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
            launchWeb();
            // Fifty rounds of idle and 10 ms sleeps give the version check time to answer before
            // asserting no popup, with the version as the failure message.
            for (int i = 0; i < 50; i++) {
                idle();
                Thread.sleep(10);
            }
            assertNull(version, updateDialog());
        }
    }

    @Test
    public void webViewFinishHidesTheSplashAndReopensTheOldScreensAfterAnOldVersionLogin() throws Exception {
        WebActivity activity = launchWeb();
        // Without the old-version flag, WebViewfinish only hides the splash and starts nothing.
        js(activity, "WebViewfinish", "{}");
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertNull(nextStarted());
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);
        js(activity, "WebViewfinish", "{}");
        // With the flag set and no auto-login preference, the login screen opens.
        assertEquals(CloudLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // pCloudAutoLogin sends it to the main screen with auto-login; once cloudAutoLogin is also
        // true, the monitor is expected instead.
        CommonUtil.setPreferences("pCloudAutoLogin", true);
        js(activity, "WebViewfinish", "{}");
        Intent main = nextStarted();
        assertEquals(CloudMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("pCloudAutoLogin", false));
        CommonUtil.setPreferences("cloudAutoLogin", true);
        js(activity, "WebViewfinish", "{}");
        Intent monitor = nextStarted();
        assertEquals(CloudMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        assertTrue(monitor.getBooleanExtra("cloudAutoLogin", false));
    }

    @Test
    public void backKeyAsksThePageAndLeavesOnTheSecondPressWithinTwoSeconds() throws Exception {
        WebActivity activity = launchWeb();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key asks the page by evaluating a PageGoBack call, and answer supplies the
        // page's reply.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(web(activity)).getLastEvaluatedJavascript().contains("\"PageGoBack\""));
        answer(activity, "false");
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With reply true the first press toasts, and the next press is expected to finish the
        // activity.
        answer(activity, "true");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        answer(activity, "true");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningToThePageCallsPersonBackAndKeepsItsOneLocationClient() throws Exception {
        grantAll();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        // The private client is read before and after a pause, stop, restart cycle; assertSame
        // shows that returning did not create a second one.
        Field client = WebActivity.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        Object first = client.get(controller.get());
        WebActivity activity = controller.pause().stop().restart().start().resume().get();
        assertTrue(shadowOf(web(activity)).getLastEvaluatedJavascript().contains("\"personBack\""));
        assertSame(first, client.get(activity));
    }

    @Test
    public void olderVersionOpensTheLoginPages() throws Exception {
        WebActivity activity = launchWeb();
        // olderVersion opens the login screen and sets lastLoginTypeIsOldVersion.
        js(activity, "olderVersion", "{}");
        assertEquals(CloudLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue((boolean) CommonUtil.getPreference("lastLoginTypeIsOldVersion", Boolean.class));
    }

    /**
     * Hands a location with provider gps straight to the activity's listener method.
     */
    private static void fix(WebActivity activity, double lat, double lon) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        activity.onLocationChanged(location);
    }

    @Test
    public void singleLocationReturnsTheLastFixOnlyOnceThereIsOne() throws Exception {
        WebActivity activity = launchWeb();
        js(activity, "SingleLocation", "{}");
        idle();
        // Before any fix the callback carries an empty object.
        assertEquals("cb({},true)", shadowOf(web(activity)).getLastEvaluatedJavascript());
        fix(activity, 22.5, 114.0);
        // A 0,0 fix after a real one is not kept, and the answer still holds 22.5 and 114.
        fix(activity, 0, 0);
        js(activity, "SingleLocation", "{}");
        idle();
        String script = shadowOf(web(activity)).getLastEvaluatedJavascript();
        // The lon check also matches 114.0, so it holds whichever form the number is written in.
        assertTrue(script, script.contains("\"lat\":22.5") && script.contains("\"lon\":114"));
    }

    @Test
    public void toMapGpsShowsTheRouteFromHereOrSaysWhatIsMissing() throws Exception {
        WebActivity activity = launchWeb();
        String car = "{\"lat\":22.6,\"lon\":114.1}";
        // The checks run in order: no fix gives one toast, no network another, and GPS off a toast
        // plus the location settings screen.
        js(activity, "ToMapGps", car);
        assertEquals("未获取到当前位置信息", ShadowToast.getTextOfLatestToast());
        fix(activity, 22.5, 114.0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is saved first so it can be restored for the later steps.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        js(activity, "ToMapGps", car);
        assertEquals("网络异常，请确认您的网络是否正常", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        js(activity, "ToMapGps", car);
        assertEquals("请开启GPS功能", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        js(activity, "ToMapGps", car);
        // The route read back starts at the fix latitude 22.5 and ends at the car longitude 114.1.
        AmapNaviParams route = AmapNaviPage.getInstance().shownRoute;
        assertEquals(22.5, route.start.getCoordinate().latitude, 0);
        assertEquals(114.1, route.end.getCoordinate().longitude, 0);
        assertEquals(AmapNaviType.DRIVER, route.naviType);
        assertEquals(4, route.routeStrategy);
    }

    @Test
    public void playAudioAndPlayZhenDongRunUntilCloseAudio() throws Exception {
        // The ringtone setting points at a URI registered with ShadowMediaPlayer as 1000 ms long
        // with no preparation delay, so the player can prepare and play it.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WebActivity activity = launchWeb();
        js(activity, "PlayAudio", "{}");
        js(activity, "playZhenDong", "{}");
        Field player = WebActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(activity)).isPlaying());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // closeAudio is expected both to null the player field and to stop the vibration.
        js(activity, "closeAudio", "{}");
        assertNull(player.get(activity));
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
