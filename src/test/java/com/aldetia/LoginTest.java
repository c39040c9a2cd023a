/*
 * Exercises CloudLoginActivity, whose pager holds a company page and a personal page, and the
 * auto-login of CloudMonitorActivity. open builds a fresh login activity and stores the root views
 * of both fragments in company and person. Tests therefore call it again whenever they need to see
 * what a new screen loads from saved state. Tests type into those views, click, and then read
 * toasts, preferences, Resource ids and the next started intent. The account demo/123456 yields
 * Resource.cloudEVUid 1001, and the vehicle 粤B54321/654321 yields cloudVehID 2002.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.personal.fragment.CloudCompanyFragment;
import com.aldetia.personal.fragment.CloudPersonFragment;
import com.aldetia.personal.main.CloudMainActivity;
import com.bsj.application.Resource;
import com.bsj.cloud_comm.R;
import com.bsj.company.data.QueryData;
import com.bsj.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    /**
     * Replaced on each open, so views of an earlier activity are not kept.
     */
    private View company;
    private View person;

    private CloudLoginActivity open() {
        // The fragments are searched only after idle, and findFirst().get() throws if either page
        // is absent.
        CloudLoginActivity activity = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
        idle();
        company = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CloudCompanyFragment).findFirst().get().getView();
        person = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CloudPersonFragment).findFirst().get().getView();
        return activity;
    }

    /**
     * Sets the text directly without key events; the cast requires a TextView, which an EditText
     * is.
     */
    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Throws NullPointerException when nothing was started or the intent has no component.
     */
    private String started() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void pagesFollowTheLastLoginTypeAndTheLinksSwitchOrGoBack() throws Exception {
        open();
        // With no saved login type the company page is pager item 0; mVpLogin is read as a static
        // field.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) CloudLoginActivity.mVpLogin.getAdapter()).getItem(0) instanceof CloudCompanyFragment);
        assertEquals("切换个人版 >", ((TextView) company.findViewById(R.id.activity_cloudlogin_change_personal_tv)).getText());
        // The company link moves the pager to item 1, and the personal page's link moves it back
        // to 0.
        click(company.findViewById(R.id.activity_cloudlogin_change_personal_tv));
        assertEquals(1, CloudLoginActivity.mVpLogin.getCurrentItem());
        click(person.findViewById(R.id.activity_cloudlogin_change_company_tv));
        assertEquals(0, CloudLoginActivity.mVpLogin.getCurrentItem());
        // Setting lastLoginTypeIsPersonal before the next open puts the personal page first and
        // shows the switch-to-company link text.
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
        open();
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) CloudLoginActivity.mVpLogin.getAdapter()).getItem(0) instanceof CloudPersonFragment);
        assertEquals("切换企业版 >", ((TextView) person.findViewById(R.id.activity_cloudlogin_change_company_tv)).getText());
        // The old-version link starts WebActivity and must clear lastLoginTypeIsOldVersion again.
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);
        click(person.findViewById(R.id.activity_cloudlogin_back_oldversion_tv2));
        assertEquals(WebActivity.class.getName(), started());
        assertFalse((boolean) CommonUtil.getPreference("lastLoginTypeIsOldVersion", Boolean.class));
    }

    @Test
    public void loginsRefuseEmptyFieldsAndShowTheServersRefusalOrFailure() throws Exception {
        open();
        // With both fields empty the account toast comes first. With only the personal account
        // typed, the password toast follows.
        click(company.findViewById(R.id.cloudlogin_company_rl));
        assertEquals("请输入账户名", ShadowToast.getTextOfLatestToast());
        type(person, R.id.cloudlogin_personal_acount_et, "粤B12345");
        click(person.findViewById(R.id.cloudlogin_personal_rl));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(company, R.id.cloudlogin_company_acount_et, "demo");
        type(company, R.id.cloudlogin_company_password_et, "wrong");
        View button = company.findViewById(R.id.cloudlogin_company_rl);
        // While the request runs the button is disabled and the loading icon animates; the button
        // being enabled again marks the answer.
        click(button);
        assertFalse(button.isEnabled());
        assertNotNull(company.findViewById(R.id.cloudlogin_company_loading_iv).getAnimation());
        waitFor(button::isEnabled);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // With companies removed from the server data the login ends in the network-failure toast
        // and the loading icon is gone.
        server.data().remove("companies");
        click(button);
        waitFor(button::isEnabled);
        assertEquals("网络请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, company.findViewById(R.id.cloudlogin_company_loading_iv).getVisibility());
    }

    @Test
    public void autoLoginBoxChecksRememberAndTurnsOffTheOtherPagesAutoLogin() throws Exception {
        open();
        // Ticking a page's auto-login also ticks its remember-password preference. The company box
        // additionally turns off the personal pCloudAutoLogin.
        click(person.findViewById(R.id.cloudlogin_parsonal_auto_login_cb));
        assertTrue((boolean) CommonUtil.getPreference("pCloudRemberPass", Boolean.class));
        click(company.findViewById(R.id.cloudlogin_company_auto_login_cb));
        assertTrue((boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class));
        assertTrue((boolean) CommonUtil.getPreference("cloudRemberPass", Boolean.class));
        assertFalse((boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class));
    }

    @Test
    public void companyLoginRemembersTheUserForTheDropDownAndOpensTheMonitor() throws Exception {
        open();
        // Remember-password is ticked first so that the account is stored for the drop-down.
        click(company.findViewById(R.id.cloudlogin_company_rember_pass_cb));
        type(company, R.id.cloudlogin_company_acount_et, "demo");
        type(company, R.id.cloudlogin_company_password_et, "123456");
        click(company.findViewById(R.id.cloudlogin_company_rl));
        waitForStart();
        assertEquals(1001, Resource.cloudEVUid);
        Intent monitor = nextStarted();
        assertEquals(CloudMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        // A manual login must pass cloudAutoLogin false; the default of true makes the check fail
        // if the extra is missing.
        assertFalse(monitor.getBooleanExtra("cloudAutoLogin", true));
        assertEquals("demo", CommonUtil.getPreference("cloudAccount", String.class));
        // A fresh screen is expected to refill the remembered password.
        open();
        assertEquals("123456", ((TextView) company.findViewById(R.id.cloudlogin_company_password_et)).getText().toString());
        // Emptying the account field shows that picking a row is what fills it back in.
        type(company, R.id.cloudlogin_company_acount_et, "");
        click(company.findViewById(R.id.activity_cloudlogin_drop_down));
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // The first row comes straight from the adapter, and the cast assumes each row is a
        // TextView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("demo", ((TextView) row).getText());
        // Picking a row also logs in, so the monitor starts again once the button is re-enabled.
        click(row);
        assertEquals("demo", ((TextView) company.findViewById(R.id.cloudlogin_company_acount_et)).getText().toString());
        waitFor(() -> company.findViewById(R.id.cloudlogin_company_rl).isEnabled());
        assertEquals(CloudMonitorActivity.class.getName(), started());
        // Unticking remember-password before logging in removes demo from the CloudUser entries
        // that QueryData.select checks.
        click(company.findViewById(R.id.cloudlogin_company_rember_pass_cb));
        click(company.findViewById(R.id.cloudlogin_company_rl));
        waitFor(() -> company.findViewById(R.id.cloudlogin_company_rl).isEnabled());
        assertFalse(new QueryData(app).select("CloudUser", "demo"));
    }

    @Test
    public void personalLoginRemembersTheVehicleForTheDropDownAndOpensTheMainScreen() throws Exception {
        open();
        click(person.findViewById(R.id.cloudlogin_personal_rember_pass_cb));
        type(person, R.id.cloudlogin_personal_acount_et, "粤B54321");
        type(person, R.id.cloudlogin_personal_password_et, "654321");
        click(person.findViewById(R.id.cloudlogin_personal_rl));
        waitForStart();
        assertEquals(2002, Resource.cloudVehID);
        Intent main = nextStarted();
        assertEquals(CloudMainActivity.class.getName(), main.getComponent().getClassName());
        // As with the company page, a manual login passes the auto-login extra as false.
        assertFalse(main.getBooleanExtra("pCloudAutoLogin", true));
        assertEquals("粤B54321", Resource.cloudCph);
        open();
        // On the personal page the account row opens the drop-down, and choosing its first row
        // logs in and opens the main screen.
        click(person.findViewById(R.id.activity_cloudlogin_personal_acount_ll));
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        click(list.getAdapter().getView(0, null, list));
        waitFor(() -> person.findViewById(R.id.cloudlogin_personal_rl).isEnabled());
        assertEquals(CloudMainActivity.class.getName(), started());
    }

    @Test
    public void monitorLogsInAgainWithTheSavedCompanyOrGoesBackToLogin() throws Exception {
        // Saved credentials plus cloudAutoLogin true make the monitor log in by itself; zeroing
        // cloudEVUid first means reaching 1001 proves this login.
        CommonUtil.setPreferences("cloudAccount", "demo");
        CommonUtil.setPreferences("cloudPassword", "123456");
        Intent auto = new Intent(app, CloudMonitorActivity.class).putExtra("cloudAutoLogin", true);
        Resource.cloudEVUid = 0;
        Robolectric.buildActivity(CloudMonitorActivity.class, auto).setup();
        waitFor(() -> Resource.cloudEVUid == 1001);
        // With a wrong saved password the monitor finishes, shows the refusal toast and returns to
        // the login screen.
        CommonUtil.setPreferences("cloudPassword", "wrong");
        CloudMonitorActivity refused = Robolectric.buildActivity(CloudMonitorActivity.class, auto).setup().get();
        waitFor(refused::isFinishing);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(CloudLoginActivity.class.getName(), started());
    }
}
