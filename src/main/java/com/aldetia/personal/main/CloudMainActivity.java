/*
 * Hosts the personal cloud client's four tab pages (home, monitor, message, account) in one
 * container and swaps them when the bottom radio group changes, retitling the title bar for each
 * tab. On creation it either auto-logs in with the stored plate and password or, when not asked
 * to, starts right away to register push, fetch the group's SOS contact and fetch insurance and
 * maintenance warnings. A successful auto login stores the vehicle id, plate and car type in
 * Resource and then issues those same three steps. The SOS button, notice button and warning popup
 * read the fields these responses fill. The static instance and isNotice fields let other code
 * reach the live activity and tell whether it is in the foreground.
 */
package com.aldetia.personal.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bsj.api.TrackingRequest;
import com.bsj.application.Resource;
import com.bsj.cloud_comm.R;
import com.bsj.main.BaseActivity;
import com.bsj.util.CommonUtil;
import com.bsj.util.ToastUtil;
import com.aldetia.WebActivity;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.fragment.CloudHomePageFragment;
import com.aldetia.personal.fragment.CloudMessageFragment;
import com.aldetia.personal.fragment.CloudMonitorFragment;
import com.aldetia.personal.fragment.CloudSettingFragment;
import com.aldetia.personal.setting.CloudJpushUtil;
import com.aldetia.personal.setting.CloudPushRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_cloudperson)
public class CloudMainActivity extends BaseActivity {
    /**
     * Bottom tab bar; its checked id is the key setFragmentById switches on.
     */
    @ViewInject(R.id.main_tab_rg_cloud)
    RadioGroup mRgTab;
    /**
     * fragment管理者
     */
    private FragmentManager fragmentManager;
    /**
     * 四个子fragment
     */
    Fragment homepageFragment = new CloudHomePageFragment();
    /**
     * The four pages are created once with the activity and reused, so switching tabs hides and
     * shows them instead of recreating them.
     */
    Fragment monitorFragment = new CloudMonitorFragment();

    Fragment messFragment = new CloudMessageFragment();
    Fragment settingFragment = new CloudSettingFragment();

    /**
     * Filled in initView in the order home, monitor, message, setting; setFragmentById hides every
     * visible entry, and index 1 is the monitor page.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Anchor view for the SOS dialogs and the insurance/maintenance popup.
     */
    @ViewInject(R.id.linear_cloud)
    LinearLayout linear;
    /**
     * Set in initView and cleared in onDestroy; the static showMainProgressBar loads its animation
     * with this as the context.
     */
    public static FragmentActivity instance;
    /**
     * Time of the last accepted tab change; starts at 0 so the first change is always accepted.
     */
    private long lastClickTime = 0;
    int lastCheckId = 0;

    /**
     * Copied from the pCloudAutoLogin intent extra in onCreate.
     */
    private boolean isAuto = false;

    private TextView mDismissTv;
    private TextView mInsuranceTipTv, mInsuranceTitleTv, mMaintainTipTv, mMaintainTitleTv;
    private PopupWindow mInsuranceTipPop;
    /**
     * Screen size from getDisplayPxWithoutStateBar; element 0 sizes the popup width and element 1
     * its height.
     */
    private int[] displayPx;
    /**
     * 界面是否处于前台
     */
    public static boolean isNotice = true;
    /**
     * Filled by requestSosNumber; while it is empty or not yet set, the SOS button shows the
     * no-contact prompt instead of the call dialog.
     */
    private String sosPhoneNumber;
    private String currentGroup;
    /**
     * Holds whichever SOS dialog is open so that dialog's own button listener can dismiss it.
     */
    PopupWindow popupWindow;

    /**
     * 公告按钮点击，获取车组公告
     */
    private View.OnClickListener onNoteClickListener=new View.OnClickListener() {
        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public void onClick(View v) {
            // The notice button stays disabled until either callback re-enables it, so taps during
            // a pending request send nothing more.
            mIvNote.setEnabled(false);
            showProgressBar();
            Map<String, String> maps = new HashMap<>();
            maps.put("sessionId", Resource.sessionId);
            maps.put("loginToken", Resource.loginToken);
            CloudRequest.sendRecordRequest(CloudMainActivity.this, "app/AppSingle/GetGroupNote.json", maps, new TrackingRequest.SuccessResponseListener() {
                @Override
                public void onResponse(String response) {
                    mIvNote.setEnabled(true);
                    CloudMainActivity.disMissMainProgressBar();
                    String msg = "暂无公告";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject obj = jsonObject.getJSONObject("obj");
                        // The dialog falls back to "暂无公告" when obj or its notice field is missing
                        // or empty, or when parsing fails.
                        if (obj.has("notice")&&!TextUtils.isEmpty(obj.optString("notice"))) {
                            msg = obj.optString("notice");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown even when the request succeeded with no usable notice, in which case
                    // it carries the default text.
                    CommonUtil.showDialogWithCustomSure(CloudMainActivity.this, "公告信息", msg,
                            "我知道了", null, false).showAtLocation(mRgTab, Gravity.CENTER, 0, 0);
                }
            }, new TrackingRequest.ErrorResponseListener() {
                @Override
                public void onErrorResponse(String errorMsg) {
                    mIvNote.setEnabled(true);
                    CloudMainActivity.disMissMainProgressBar();
                    ToastUtil.showShort(errorMsg);
                }
            });
        }
    };
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout from @ContentView and fills the @ViewInject fields; mRgTab and linear
        // are null before this line.
        x.view().inject(this);
        // The notice listener is wired only when the app name contains "智驾"; setFragmentById
        // repeats this check when the home tab is selected again.
        if (getString(wendu.dsbridge.R.string.app_name).contains("智驾")) {
            init(false, getString(wendu.dsbridge.R.string.app_name),null,onNoteClickListener);
        } else {
            init(false, getString(wendu.dsbridge.R.string.app_name),null,null);
        }
        // initView must run before setDefaultFragment because it assigns fragmentManager, and
        // initPopWindow must run before any warning response can reach the popup text views.
        initView();
        initPopWindow();
        setDefaultFragment();
        // With auto login, push registration and the SOS and warning requests wait until autoLogin
        // succeeds, since they follow the login that sets Resource.cloudVehID.
        isAuto = getIntent().getBooleanExtra("pCloudAutoLogin", false);
        if (isAuto) {
            autoLogin();
        } else {
            getRegisterJpush();
            requestSosNumber();
            requestInsuranceTip();
        }
        setSosDrawable();
    }

    private void initView() {
        instance = this;
        fragmentList.add(homepageFragment);
        fragmentList.add(monitorFragment);
        fragmentList.add(messFragment);
        fragmentList.add(settingFragment);
        fragmentManager = getSupportFragmentManager();
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Debounce: a tab change within 800 ms of the last accepted one is undone by
                // re-checking lastCheckId. Example: accepted at t=1000 ms, next tap at t=1500 ms
                // gives 500, not over 800, so the old tab is checked again and no page switch
                // happens.
                if (System.currentTimeMillis() - lastClickTime > 800) {
                    lastCheckId = checkedId;
                    lastClickTime = System.currentTimeMillis();
                    setFragmentById(checkedId);
                } else {
                    mRgTab.check(lastCheckId);
                }
            }
        });
    }

    private void initPopWindow() {
        CommonUtil commonUtil = new CommonUtil();
        displayPx = commonUtil.getDisplayPxWithoutStateBar(this);
        View insurance_image_view = LinearLayout.inflate(this, R.layout.dialog_show_insurance_image, null);
        insurance_image_view.measure(0, 0);
        // Popup is 66% of the width and 60% of the height, e.g. 1080x1920 gives 712x1152 after the
        // int casts.
        mInsuranceTipPop = new PopupWindow(insurance_image_view, (int) (0.66 * displayPx[0]), (int) (0.6 * displayPx[1]));
        // Not focusable, so the dismiss text view is the way the code closes it and restores the
        // background.
        mInsuranceTipPop.setFocusable(false);
        mInsuranceTipPop.setContentView(insurance_image_view);
        mInsuranceTipTv = insurance_image_view.findViewById(R.id.insuranceTipTv);
        mMaintainTipTv = insurance_image_view.findViewById(R.id.maintainTipTv);
        mInsuranceTitleTv = insurance_image_view.findViewById(R.id.insuranceTitleTv);
        mMaintainTitleTv = insurance_image_view.findViewById(R.id.maintainTitleTv);
        mDismissTv = insurance_image_view.findViewById(R.id.dismissTv);
        mDismissTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInsuranceTipPop.dismiss();
                // Undoes the 0.5 window alpha set when the popup was shown.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * If firstPushSetting is true, registers only when isPushState is also true; otherwise it
     * always registers. The tag value is Resource.cloudVehID, so this must run after that id is
     * set, as autoLogin does before calling it.
     */
    public void getRegisterJpush() {
        boolean firstSetting = (boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class);
        if (firstSetting) {
            boolean isPushState = (boolean) CommonUtil.getPreference("isPushState", Boolean.class);
            if (isPushState) {
                CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID));
            }
        } else {
            CloudPushRegister.getRegister(this, CloudJpushUtil.getAlias(this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID));
        }
    }

    /**
     * Static so fragments can call it; runs the loading animation on mIvProgress with a linear
     * interpolator for constant speed.
     */
    public static void showMainProgressBar() {
        Animation mLoadingAnimation = AnimationUtils.loadAnimation(instance,
                R.anim.loading);
        mLoadingAnimation.setInterpolator(new LinearInterpolator());
        mIvProgress.setVisibility(View.VISIBLE);
        mIvProgress.setAnimation(mLoadingAnimation);
        mIvProgress.animate();
    }

    /**
     * Counterpart of showMainProgressBar, used by the notice request callbacks to stop and hide
     * the indicator.
     */
    public static void disMissMainProgressBar() {
        mIvProgress.clearAnimation();
        mIvProgress.setVisibility(View.GONE);
    }

    private void setSosDrawable() {
        Drawable drawableRight = getResources().getDrawable(R.mipmap.cloud_personal_sos);
        // setCompoundDrawables draws with these bounds, so the icon appears at half its minimum
        // size, e.g. 64x64 becomes 32x32.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth() / 2, drawableRight.getMinimumHeight() / 2);
        mTvRight.setCompoundDrawables(drawableRight, null, null, null);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on whether requestSosNumber has supplied a phone; an empty or unset
                // number gets a prompt to add one instead.
                if (!TextUtils.isEmpty(sosPhoneNumber)) {
                    popupWindow = CommonUtil.showDialogWithCustomSure(CloudMainActivity.this, "联系车组：" + currentGroup,
                            "联系电话：" + sosPhoneNumber, "拨打", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil commonUtil = new CommonUtil();
                                    String state = commonUtil.getSimState(CloudMainActivity.this);
                                    // ACTION_CALL dials at once, and only when getSimState reports
                                    // "SIM_OK"; either way the dialog is then dismissed.
                                    if (state.equals("SIM_OK")) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sosPhoneNumber));
                                        startActivity(intent);
                                    } else {
                                        ToastUtil.showShort("手机未检测到SIM卡");
                                    }
                                    popupWindow.dismiss();
                                }
                            }, true);
                    popupWindow.showAtLocation(linear, Gravity.CENTER, 0, 0);
                } else {
                    popupWindow = CommonUtil.showDialogPopupWindow(CloudMainActivity.this, "温馨提示",
                            "当前车辆暂无车组人员应急电话\r\n请到客户端车组资料添加信息", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                    popupWindow.showAtLocation(linear, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * 设置fragment默认领地
     */
    private void setDefaultFragment() {
        // commitAllowingStateLoss does not throw if the activity state was already saved, unlike
        // the plain commit used in setFragmentById.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The default page is homepageFragment itself, so switching tabs hides it and selecting the
        // home tab shows it again.
        transaction.replace(R.id.content, homepageFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every visible page, then adds the chosen one to R.id.content on first visit or just
     * shows it, and retitles the title bar. An id matching no branch leaves all pages hidden.
     */
    public void setFragmentById(int checkId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (!fragmentList.get(i).isHidden()) {
                transaction.hide(fragmentList.get(i));
            }
        }
        if (checkId == R.id.tab_homepage_bt_cloud) {
            if (!homepageFragment.isAdded()) {
                transaction.add(R.id.content, homepageFragment).show(homepageFragment);
            } else {
                transaction.show(homepageFragment);
            }
            // Back on the home tab, the title bar and SOS button are set up again with the same
            // notice rule as onCreate.
            if (getString(wendu.dsbridge.R.string.app_name).contains("智驾")) {
                init(false, getString(wendu.dsbridge.R.string.app_name),null,onNoteClickListener);
            } else {
                init(false, getString(wendu.dsbridge.R.string.app_name),null,null);
            }
            setSosDrawable();
        } else if (checkId == R.id.tab_message_bt_cloud) {
            if (!messFragment.isAdded()) {
                transaction.add(R.id.content, messFragment).show(messFragment);
            } else {
                transaction.show(messFragment);
            }
            init(false,"消息",null,null);
        } else if (checkId == R.id.tab_monitor_bt_cloud) {
            transaction.show(fragmentList.get(1));
            if (!monitorFragment.isAdded()) {
                transaction.add(R.id.content, monitorFragment).show(monitorFragment);
            } else {
                transaction.show(monitorFragment);
            }
            init(false,"监控中心",null,null);
        } else if (checkId == R.id.tab_setting_bt_cloud) {
            if (!settingFragment.isAdded()) {
                transaction.add(R.id.content, settingFragment).show(settingFragment);
            } else {
                transaction.show(settingFragment);
            }
            init(false,"账户",null,null);
        }
        // Plain commit throws IllegalStateException if called after the activity state has been
        // saved.
        transaction.commit();
    }

    /**
     * Logs in with the plate and password stored in preferences plus the current session id and
     * token. On flag "1" it stores the returned vehicle data and registers push; any other flag
     * shows the server message and returns to the login screen.
     */
    private void autoLogin() {
        final Map<String, String> map = new HashMap<>();
        map.put("plate", (String) CommonUtil.getPreference("pCloudAccount", String.class));
        map.put("psw", (String) CommonUtil.getPreference("pCloudPassword", String.class));
        if (!TextUtils.isEmpty("")) {
            map.put("appType", "");
        }
        map.put("sessionId", Resource.sessionId);
        map.put("loginToken", Resource.loginToken);
        CloudRequest.sendRecordRequest(this, "login/AppSingleLogin/login.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optString turns a numeric 1 into "1", so this accepts the same flag value as
                    // the optInt == 1 checks elsewhere.
                    if (json.optString("flag").equals("1")) {
                        JSONObject dataObject = json.optJSONObject("obj");
                        Resource.cloudVehID = dataObject.optInt("VehID");
                        // The plate comes from preferences, not from the response.
                        Resource.cloudCph = (String) CommonUtil.getPreference("pCloudAccount", String.class);
                        Resource.cloudCarType = dataObject.optString("CarType");
                        getRegisterJpush();
                    } else {
                        ToastUtil.showShort(json.optString("msg"));
                        startActivity(new Intent(CloudMainActivity.this, CloudLoginActivity.class));
                        showBackwardAnim();
                        CloudMainActivity.this.finish();
                        return;
                    }
                    // These requests run after a successful login only; a rejected login returns
                    // above, as the activity is already finishing.
                    requestSosNumber();
                    requestInsuranceTip();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                // Failures are counted across retries and the count is never reset. Attempts 1 to
                // 5 failing each retry at once; the 6th failure makes times 6, over 5, so six
                // requests are sent before falling back to the login screen.
                times++;
                if (times > 5) {
                    ToastUtil.showShort(errorMsg);
                    startActivity(new Intent(CloudMainActivity.this, CloudLoginActivity.class));
                    showBackwardAnim();
                    CloudMainActivity.this.finish();
                } else {
                    autoLogin();
                }
            }
        });
    }

    private int times = 0;

    /**
     * On flag 1 stores the group name and SOS phone read by the SOS button; other flags toast the
     * server message, and network errors are only logged.
     */
    private void requestSosNumber() {
        Map<String, String> maps = new HashMap<>();
        maps.put("sessionId", Resource.sessionId);
        maps.put("loginToken", Resource.loginToken);
        CloudRequest.sendRecordRequest(CloudMainActivity.this, "app/AppSingle/GetGroupInfo.json", maps, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("flag") == 1) {
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        currentGroup = obj.optString("groupName");
                        sosPhoneNumber = obj.optString("phone");
                    } else {
                        ToastUtil.showShort(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                LogUtil.e(errorMsg);
            }
        });
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two-press exit: a press more than 2000 ms after the last recorded one only warns and
        // records the time. Example: presses at 10000 and 11500 ms differ by 1500, so the second
        // starts WebActivity, broadcasts "action.exit" and finishes. Returning true stops the
        // default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 如果两次按键时间间隔大于2秒，则不退出
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showShort("再按一次退出程序");
                // 更新exitTime
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent();
                intent.setClass(CloudMainActivity.this, WebActivity.class);
                startActivity(intent);

                Intent intent1 = new Intent();
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setAction("action.exit");
                sendBroadcast(intent1);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // isNotice is true only between onResume and onPause, marking this screen as in the
        // foreground.
        isNotice = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isNotice = false;
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static reference no longer points at a destroyed activity.
        instance = null;
        super.onDestroy();
    }

    /**
     * Sends an empty parameter map. When obj is non-empty, each warning is shown only if both of
     * its fields are present; both warnings share one popup, so when both apply the second call
     * re-shows it with both sections visible.
     */
    private void requestInsuranceTip() {
        Map<String, String> maps = new HashMap<>();
        CloudRequest.sendRecordRequest(this, "/app/AppSingle/GetInsuranceAndMaintainWarn.json", maps, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("flag") == 1) {
                        JSONObject obj = jsonObject.optJSONObject("obj");
                        if (jsonObject.optJSONObject("obj").length() > 0) {
                            if (obj.has("insuranceDay") && obj.has("remindSetting")) {
                                showInsurancePopWindow(obj.optInt("insuranceDay"), obj.optInt("remindSetting"));
                            }
                            if (obj.has("maintainDay") && obj.has("maintainMileage")) {
                                showMaintainPopWindow(obj.optInt("maintainDay"), obj.optInt("maintainMileage"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String errorMsg) {
                LogUtil.e(errorMsg);
            }
        });
    }

    /**
     * Shown only when surplusDay - remindDay lies in [-30, 15]. Example: 20 days left with a
     * 10-day setting gives 10, so the "还有20天" text shows; 50 and 10 give 40 and nothing shows.
     * Zero or fewer days left uses the expired text.
     */
    private void showInsurancePopWindow(int surplusDay, int remindDay) {
        int subtrate = surplusDay - remindDay;
        if (subtrate < -30 || subtrate > 15) {

        } else {
            mInsuranceTitleTv.setVisibility(View.VISIBLE);
            mInsuranceTipTv.setVisibility(View.VISIBLE);
            if (surplusDay > 0) {
                mInsuranceTipTv.setText("您的爱车保险还有" + surplusDay + "天过期,欢迎您来我司进行续保。");
            } else {
                mInsuranceTipTv.setText("您的爱车保险已过期,欢迎您来我司进行续保。");
            }
            if (mInsuranceTipPop.isShowing()) {
                mInsuranceTipPop.dismiss();
            }
            mInsuranceTipPop.showAtLocation(linear, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    /**
     * Skipped only when both the days fall outside [-30, 15] and the mileage outside [-300, 300];
     * either in range shows it. The "已达到" text needs both values at or below 0, so day 5 with
     * mileage -100 gets the "即将" text.
     */
    private void showMaintainPopWindow(int day, int mileage) {
        if ((day < -30 || day > 15) && (mileage < -300 || mileage > 300)) {
        } else {
            mMaintainTitleTv.setVisibility(View.VISIBLE);
            mMaintainTipTv.setVisibility(View.VISIBLE);
            if (day <= 0 && mileage <= 0) {
                mMaintainTipTv.setText("您的爱车已达到保养里程标准(或保养时间标准),欢迎您来我司进行保养。");
            } else {
                mMaintainTipTv.setText("您的爱车即将达到保养里程标准(或保养时间标准),欢迎您来我司进行保养。");
            }
            if (mInsuranceTipPop.isShowing()) {
                mInsuranceTipPop.dismiss();
            }
            mInsuranceTipPop.showAtLocation(linear, Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }

    /**
     * Sets the alpha of this activity's whole window; 0.5 dims it behind the popup and 1 restores
     * it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
