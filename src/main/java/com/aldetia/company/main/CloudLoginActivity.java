/*
 * Older login screen showing company and personal login fragments as two swipeable pages, with the
 * page order taken from a saved last-login preference. The pager is published through a public
 * static field.
 */
package com.aldetia.company.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.aldetia.personal.fragment.CloudCompanyFragment;
import com.aldetia.personal.fragment.CloudPersonFragment;
import com.bsj.cloud_comm.R;
import com.bsj.main.BaseActivity;
import com.bsj.util.CommonUtil;

/** 老版本登录页：企业版与个人版两页 */
public class CloudLoginActivity extends BaseActivity {
    /**
     * Reassigned on every onCreate, so it refers to the pager of the most recently created
     * instance.
     */
    public static ViewPager mVpLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_login);
        // 页序与两页的切换箭头一致：上次个人版登录时个人版在前（智驾通17、智驾云：上次企业版登录时企业版在前）
        String appName = getString(R.string.app_name);
        // For the two app names checked here, an unset lastLoginTypeIsCompany reads false and puts
        // personal first; for any other name, an unset lastLoginTypeIsPersonal reads false and
        // puts company first.
        boolean personalFirst = appName.equals("智驾通17") || appName.equals("智驾云")
                ? !(boolean) CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class)
                : (boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
        final Fragment[] pages = personalFirst
                ? new Fragment[]{new CloudPersonFragment(), new CloudCompanyFragment()}
                : new Fragment[]{new CloudCompanyFragment(), new CloudPersonFragment()};
        mVpLogin = findViewById(R.id.vp_login);
        // Positions 0 and 1 map to the two fragment instances built above.
        mVpLogin.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }
}
