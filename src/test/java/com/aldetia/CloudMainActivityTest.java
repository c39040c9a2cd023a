/*
 * Drives CloudMainActivity under Robolectric against the JSON held by server.data(), checking tab
 * switching, the notice and SOS dialogs, insurance and maintenance tips, push registration,
 * refused auto-login and the back key. Each test first edits a vehicle through vehicle(index) and
 * then calls start, which saves the plate and password as preferences, zeroes Resource.cloudVehID
 * and builds the activity with auto-login on. Index 1 is paired with plate 粤B54321, whose login
 * the tests recognise by cloudVehID reaching 2002. Index 0 is paired with 粤B12345. Dialogs are
 * read from the latest popup window the shadow application recorded.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.bsj.application.Resource;
import com.bsj.cloud_comm.R;
import com.bsj.util.CommonUtil;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

public class CloudMainActivityTest extends AppTestBase {
    /**
     * Replaced by every start call, so a test that starts twice only holds the latest instance.
     */
    private CloudMainActivity activity;

    /**
     * Gson hands back the element itself rather than a copy, so properties added or removed here
     * change server.data() in place for later requests.
     */
    private JsonObject vehicle(int index) {
        return server.data().getAsJsonArray("vehicles").get(index).getAsJsonObject();
    }

    /** The main screen as WebViewfinish opens it: auto-login with the saved vehicle. */
    private void start(String plate, String password) {
        CommonUtil.setPreferences("pCloudAccount", plate);
        CommonUtil.setPreferences("pCloudPassword", password);
        // Zeroing the id first lets a wait on cloudVehID == 2002 tell a fresh login apart from one
        // left by an earlier start.
        Resource.cloudVehID = 0;
        Intent intent = new Intent(app, CloudMainActivity.class).putExtra("pCloudAutoLogin", true);
        // setup() runs create, start and resume, so auto-login has begun by the time this returns,
        // though its answer may come later.
        activity = Robolectric.buildActivity(CloudMainActivity.class, intent).setup().get();
    }

    private PopupWindow popup() {
        // This can still be an older dialog from an earlier step, which is why callers compare it
        // with a saved value or check isShowing.
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * The cast is unchecked, so id must name a TextView inside view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String title() {
        return text(activity.getWindow().getDecorView(), R.id.title_tv);
    }

    @Test
    public void tabsSwitchPagesAndTitlesAndIgnoreTapsWithin800ms() throws Exception {
        start("粤B54321", "654321");
        assertEquals("智驾", title());
        RadioGroup tabs = activity.findViewById(R.id.main_tab_rg_cloud);
        activity.findViewById(R.id.tab_monitor_bt_cloud).performClick();
        idle();
        assertEquals("监控中心", title());
        assertEquals(List.of("CloudMonitorFragment"), shown());
        // This tap comes within 800 ms of the monitor tap, so the checked tab must stay on
        // monitor.
        activity.findViewById(R.id.tab_message_bt_cloud).performClick();
        assertEquals(R.id.tab_monitor_bt_cloud, tabs.getCheckedRadioButtonId());
        // Sleeping 810 ms clears the 800 ms window, so the next tap is accepted.
        Thread.sleep(810);
        activity.findViewById(R.id.tab_setting_bt_cloud).performClick();
        idle();
        assertEquals("账户", title());
        Thread.sleep(810);
        activity.findViewById(R.id.tab_homepage_bt_cloud).performClick();
        idle();
        assertEquals("智驾", title());
        // On the home tab both the notice icon and the SOS text are expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_note_iv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_right_tv).getVisibility());
        assertEquals(List.of("CloudHomePageFragment"), shown());
    }

    /**
     * Hidden fragments are filtered out, so when tabs hide rather than remove the other pages, the
     * list still names only the visible one.
     */
    private List<String> shown() {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> !f.isHidden()).map(f -> f.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    public void noticeButtonShowsTheGroupNoticeOrSaysThereIsNone() throws Exception {
        // The notice is added before login so that the first notice request can return it.
        vehicle(1).addProperty("notice", "明天检修");
        start("粤B54321", "654321");
        waitFor(() -> Resource.cloudVehID == 2002);
        // Called statically, yet the test expects the running activity's progress icon to carry an
        // animation.
        CloudMainActivity.showMainProgressBar();
        assertNotNull(activity.findViewById(R.id.title_progress_iv).getAnimation());
        activity.findViewById(R.id.title_note_iv).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("公告信息", text(popup().getContentView(), R.id.dialog_common_title_tv));
        assertEquals("明天检修", text(popup().getContentView(), R.id.dialog_common_content_tv));
        popup().getContentView().findViewById(R.id.dialog_common_certain_tv).performClick();
        // Without the notice property the dialog must show the no-notice text 暂无公告.
        vehicle(1).remove("notice");
        activity.findViewById(R.id.title_note_iv).performClick();
        waitFor(() -> popup().isShowing());
        assertEquals("暂无公告", text(popup().getContentView(), R.id.dialog_common_content_tv));
        popup().getContentView().findViewById(R.id.dialog_common_certain_tv).performClick();
        // With the xUtils cookie store emptied, the same no-notice text is expected rather than an
        // error.
        DbCookieStore.INSTANCE.removeAll();
        activity.findViewById(R.id.title_note_iv).performClick();
        waitFor(() -> popup().isShowing());
        assertEquals("暂无公告", text(popup().getContentView(), R.id.dialog_common_content_tv));
    }

    @Test
    public void sosCallsTheGroupWithAReadySimOrHintsWithoutANumber() throws Exception {
        start("粤B54321", "654321");
        waitFor(() -> Resource.cloudVehID == 2002);
        // With no phone on the vehicle, SOS opens a hint dialog titled 温馨提示 instead of a call
        // prompt.
        activity.findViewById(R.id.title_right_tv).performClick();
        assertEquals("温馨提示", text(popup().getContentView(), R.id.dialog_common_title_tv));
        vehicle(1).addProperty("phone", "13900000000");
        // Starting again makes the activity load the vehicle with the phone now set.
        start("粤B54321", "654321");
        View sos = activity.findViewById(R.id.title_right_tv);
        // The click sits inside the condition, so each time waitFor evaluates it the button is
        // tapped again, until the loaded group name appears in the title.
        waitFor(() -> sos.performClick() && text(popup().getContentView(), R.id.dialog_common_title_tv).equals("联系车组：货运组"));
        assertEquals("联系电话：13900000000", text(popup().getContentView(), R.id.dialog_common_content_tv));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, confirming only shows the no-SIM toast.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        popup().getContentView().findViewById(R.id.dialog_common_certain_tv).performClick();
        assertEquals("手机未检测到SIM卡", ShadowToast.getTextOfLatestToast());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready, a new SOS tap and confirm must start ACTION_CALL on a tel: URI built
        // from the vehicle's phone.
        sos.performClick();
        popup().getContentView().findViewById(R.id.dialog_common_certain_tv).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());
    }

    /**
     * Sets the first vehicle's dates relative to today and its remindSetting, and sets the
     * next-maintenance mileage to mileageLeft above the current mileage. It then logs in as
     * 粤B12345 and returns the first showing popup that differs from the one seen before. For
     * example, tips(-5, ...) dates the insurance five days ago. The data must already contain
     * mileage.
     */
    private View tips(int insuranceDays, int remind, int maintainDays, int mileageLeft) throws Exception {
        JsonObject car = vehicle(0);
        car.addProperty("insuranceDate", LocalDate.now().plusDays(insuranceDays).toString());
        car.addProperty("remindSetting", remind);
        car.addProperty("maintainDate", LocalDate.now().plusDays(maintainDays).toString());
        car.addProperty("nextMaintainMileage", car.get("mileage").getAsInt() + mileageLeft);
        // Saving the current popup keeps the wait from accepting a dialog left over from an
        // earlier call.
        PopupWindow before = popup();
        start("粤B12345", "123456");
        waitFor(() -> popup() != before && popup().isShowing());
        return popup().getContentView();
    }

    @Test
    public void insuranceAndMaintenanceTipsShowWithinTheirWindows() throws Exception {
        // Insurance five days past gives the expired text, while maintenance 100 days and 1000 km
        // away leaves the maintenance line hidden.
        View tip = tips(-5, 0, 100, 1000);
        assertEquals("您的爱车保险已过期,欢迎您来我司进行续保。", text(tip, R.id.insuranceTipTv));
        assertEquals(View.GONE, tip.findViewById(R.id.maintainTipTv).getVisibility());
        // With remindSetting 10, insurance 26 days out shows no insurance line, while 25 days out
        // shows it with the count. A 200 km margin already brings the coming-maintenance text, and
        // yesterday's date with 10 km over brings the reached text.
        tip = tips(26, 10, 100, 200);
        assertEquals(View.GONE, tip.findViewById(R.id.insuranceTipTv).getVisibility());
        assertTrue(text(tip, R.id.maintainTipTv).startsWith("您的爱车即将达到"));
        tip = tips(25, 10, -1, -10);
        assertEquals("您的爱车保险还有25天过期,欢迎您来我司进行续保。", text(tip, R.id.insuranceTipTv));
        assertTrue(text(tip, R.id.maintainTipTv).startsWith("您的爱车已达到"));
        // The dismiss text closes the tips popup.
        tip.findViewById(R.id.dismissTv).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void autoLoginRegistersPushUnlessTurnedOffAndGoesBackToLoginWhenRefused() throws Exception {
        start("粤B54321", "654321");
        waitFor(() -> Resource.cloudVehID == 2002);
        // Auto-login is expected to set a JPush alias starting with 1_ and a single tag for
        // vehicle 2002.
        assertTrue(JPushInterface.alias.startsWith("1_"));
        assertEquals(java.util.Set.of("vehicleId_2002"), JPushInterface.tags);
        // Clearing the alias lets the next check see whether the login set it again; with
        // firstPushSetting true it must stay null.
        JPushInterface.alias = null;
        CommonUtil.setPreferences("firstPushSetting", true);
        start("粤B54321", "654321");
        waitFor(() -> Resource.cloudVehID == 2002);
        assertNull(JPushInterface.alias);
        // A wrong password finishes the activity, shows the refusal toast and starts the login
        // screen.
        start("粤B54321", "wrong");
        waitFor(activity::isFinishing);
        assertEquals("车牌号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(CloudLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With the vehicles array removed, the activity still finishes and returns to login. The
        // private field times, read by reflection, must hold 6, and renaming that field makes
        // getDeclaredField throw.
        server.data().remove("vehicles");
        start("粤B54321", "654321");
        waitFor(activity::isFinishing);
        Field times = CloudMainActivity.class.getDeclaredField("times");
        times.setAccessible(true);
        assertEquals(6, times.get(activity));
        assertEquals(CloudLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceReturnsToTheWebShellAndClosesTheOldOne() throws Exception {
        // A web activity is launched first so that its closing can be checked at the end.
        WebActivity web = launchWeb();
        start("粤B54321", "654321");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press finishes this activity and starts WebActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After idle() the web activity launched earlier is expected to be finishing as well.
        idle();
        assertTrue(web.isFinishing());
    }
}
