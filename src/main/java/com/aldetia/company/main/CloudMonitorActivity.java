/*
 * Company user's home screen: sets the title bar to the app name and, when launched with the
 * cloudAutoLogin extra, logs in again with the saved company account. An accepted reply fills
 * session fields in Resource; a refusal or a network error shows a toast and returns to
 * CloudLoginActivity.
 */
package com.aldetia.company.main;

import android.content.Intent;
import android.os.Bundle;

import com.aldetia.api.CloudRequest;
import com.bsj.api.TrackingRequest;
import com.bsj.application.Resource;
import com.bsj.cloud_comm.R;
import com.bsj.main.BaseActivity;
import com.bsj.util.CommonUtil;
import com.bsj.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 企业用户的首页 */
public class CloudMonitorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_monitor);
        // No back button, no right-hand text and no note button.
        init(false, getString(R.string.app_name), null, null);
        if (getIntent().getBooleanExtra("cloudAutoLogin", false)) {
            autoLogin();
        }
    }

    /** 用保存的企业账号重新登录，被拒绝或失败时回到登录页 */
    private void autoLogin() {
        Map<String, String> map = new HashMap<>();
        // Unset account or password preferences read as empty strings and are sent as they are.
        map.put("user", (String) CommonUtil.getPreference("cloudAccount", String.class));
        map.put("psw", (String) CommonUtil.getPreference("cloudPassword", String.class));
        CloudRequest.sendRecordRequest(this, "login/AppLogin/login.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only flag "1" counts as accepted; any other or missing flag is a refusal
                    // whose msg is shown.
                    if (json.optString("flag").equals("1")) {
                        JSONObject objectValue = json.optJSONObject("obj");
                        Resource.cloudEVUid = objectValue.optInt("userId");
                        Resource.accountType = objectValue.optInt("accountType");
                        Resource.isOffOil = objectValue.optInt("isOffOil");
                        // Stamps the local clock at the moment the login succeeded.
                        Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                    } else {
                        backToLogin(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // The error text is TrackingRequest's fixed network-failure message.
                backToLogin(error);
            }
        });
    }

    /**
     * Finishing after starting the login page removes this screen from the back stack.
     */
    private void backToLogin(String msg) {
        ToastUtil.showShort(msg);
        startActivity(new Intent(this, CloudLoginActivity.class));
        showBackwardAnim();
        finish();
    }
}
