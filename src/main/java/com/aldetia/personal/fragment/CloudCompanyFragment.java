/*
 * Company-account login screen. xUtils injects the layout and views and routes clicks to the
 * @Event methods. init restores remembered credentials and checkbox states from preferences. The
 * login button validates the fields and locks the other tab through the static flags, and login()
 * posts the credentials; on success it stores the account, fills Resource statics and opens the
 * monitor activity. The drop-down lists accounts saved in the local "CloudUser" store, and picking
 * one fills the fields and clicks login, so saved entries go through the same validation path.
 */
package com.aldetia.personal.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bsj.api.TrackingRequest;
import com.bsj.application.Resource;
import com.bsj.cloud_comm.R;
import com.bsj.company.adapter.LoginAdapter;
import com.bsj.company.data.QueryData;
import com.bsj.company.interfas.LoginResult;
import com.bsj.main.BaseFragment;
import com.bsj.util.CommonUtil;
import com.bsj.util.ToastUtil;
import com.aldetia.WebActivity;
import com.aldetia.api.CloudRequest;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.cloud_login_company)
public class CloudCompanyFragment extends BaseFragment {
    @ViewInject(R.id.cloudlogin_company_rl)
    RelativeLayout mRlLogin;
    @ViewInject(R.id.cloudlogin_company_rember_pass_cb)
    CheckBox mCbRemberPass;
    @ViewInject(R.id.cloudlogin_company_auto_login_cb)
    CheckBox mCbAutoLogin;
    @ViewInject(R.id.cloudlogin_company_loading_iv)
    ImageView mIvLoading;
    @ViewInject(R.id.activity_cloudlogin_imageview_icon)
    ImageView mIvLogo;
    @ViewInject(R.id.activity_cloudlogin_username_linears)
    LinearLayout username;
    @ViewInject(R.id.cloudlogin_company_acount_et)
    EditText mEtAccount;
    @ViewInject(R.id.activity_cloudlogin_drop_down)
    ImageView mIvDropDown;
    @ViewInject(R.id.cloudlogin_company_invite_et)
    EditText mEtInvite;
    @ViewInject(R.id.activity_cloudlogin_invite_ll)
    LinearLayout mLlInvite;
    @ViewInject(R.id.cloudlogin_company_password_et)
    EditText mEtPassword;
    @ViewInject(R.id.activity_cloudlogin_change_personal_tv)
    TextView mTvChange;
    @ViewInject(R.id.activity_cloudlogin_back_oldversion_tv)
    TextView mIvBackOldVersion;
    private LoginAdapter loginAdapter;
    private PopupWindow popupWindow;
    /**
     * {"account","pwd"} JSON written to the "CloudUser" store after a successful login; the
     * drop-down result parses entries of this same shape.
     */
    private JSONObject objectUser=null;
    private List<String> users =new ArrayList<>();
    /**
     * Filled in init from CommonUtil.getDisplayPx; only element 0 is read, to size and offset the
     * account popup.
     */
    private  int[] displayPx =new int[2];
    /**
     * Cleared while a company login request is pending and set back when it answers, whether it
     * succeeds or fails; loginCompany checks CloudPersonFragment's matching flag in the same way.
     */
    public static  boolean isPersonCanLogin=true;   //  是否可以个人版登录


    @Event(R.id.activity_cloudlogin_change_personal_tv)
    private void changeLoginPage(View view){
        // Toggles the shared login ViewPager to whichever of page 0 and page 1 is not showing.
        if (CloudLoginActivity.mVpLogin.getCurrentItem()==0){
            CloudLoginActivity.mVpLogin.setCurrentItem(1);
        }else {
            CloudLoginActivity.mVpLogin.setCurrentItem(0);
        }
    }
    @Event(R.id.activity_cloudlogin_drop_down)
    private void onTouch(View view) {
        // The old list is cleared before reloading; if select throws, users keeps the cleared
        // empty list and no popup opens.
        if (users!=null){
            users.clear();
        }
        try {
            users =new QueryData(getActivity()).select("CloudUser");
        } catch (Exception e) {
            e.printStackTrace();
        }        if (users!=null&&users.size()>0){
            showPopupWindow(users);
        }
    }
    /**
     * Callback for a picked popup row; info is the stored JSON for that account.
     */
    LoginResult result = new LoginResult() {
        @Override
        public void result(String info) {
            popupWindow.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(info);
                mEtAccount.setText(jsonObject.optString("account"));
                mEtPassword.setText(jsonObject.optString("pwd"));
                // Clicking the login row runs loginCompany, so a picked account is checked and
                // sent the same way as a typed one.
                mRlLogin.performClick();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };    @Event(R.id.cloudlogin_company_rember_pass_cb)
    private void remberPass(View view){
        CommonUtil.setPreferences("cloudRemberPass", mCbRemberPass.isChecked());
    }
    @Event(R.id.cloudlogin_company_auto_login_cb)
    private void autoLogin(View view){
        // Turning auto-login on also ticks remember-password, saves both, and stores false for
        // "pCloudAutoLogin".
        CommonUtil.setPreferences("cloudAutoLogin", mCbAutoLogin.isChecked());
        if(mCbAutoLogin.isChecked()){
            mCbRemberPass.setChecked(true);
            CommonUtil.setPreferences("cloudRemberPass", mCbRemberPass.isChecked());
            CommonUtil.setPreferences("pCloudAutoLogin",false);
        }
    }
    @Event(R.id.activity_cloudlogin_back_oldversion_tv)
    private void toBackOldVersion(View view){
        startActivity(new Intent(getActivity(), WebActivity.class));
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion",false);
    }
    @Event(R.id.cloudlogin_company_rl)
    private void loginCompany(View view){
        // Guard order: a pending login from the other tab blocks this one, then an empty account
        // or password shows a toast; each of these stops before any state changes.
        if (!CloudPersonFragment.isCompanyCanLogin){
            return;
        }
        if(TextUtils.isEmpty(mEtAccount.getText().toString())){
            ToastUtil.showShort("请输入账户名");
            return;
        }
        if(TextUtils.isEmpty(mEtPassword.getText().toString())){
            ToastUtil.showShort("请输入密码");
            return;
        }
        // The flag, button and spinner are restored in both login() callbacks; the last-login-type
        // preferences are written here, before the server answers.
        isPersonCanLogin =false;
        mRlLogin.setEnabled(false);
        showLoginProgressBar();
        login();
        CommonUtil.setPreferences("lastLoginTypeIsPersonal", false);
        CommonUtil.setPreferences("lastLoginTypeIsCompany", true);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // The back-to-old-version link is hidden on API level 22 and lower.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
            mIvBackOldVersion.setVisibility(View.GONE);
        }

    }

    /** 初始化*/
    private void init(){
        displayPx = CommonUtil.getDisplayPx(getActivity());
        mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_face_jskj));
        mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, null));

        // The switch label's arrow and alignment depend on the app name and on which login type
        // was used last; the final branch leaves the gravity unchanged.
        if(getResources().getString(wendu.dsbridge.R.string.app_name).equals("智驾通17") || getResources().getString(wendu.dsbridge.R.string.app_name).equals("智驾云")){
            if ((boolean)CommonUtil.getPreference("lastLoginTypeIsCompany",Boolean.class) ){
                mTvChange.setText("切换个人版  >");
                mTvChange.setGravity(Gravity.RIGHT);
            }else {
                mTvChange.setText("< 切换个人版 ");
                mTvChange.setGravity(Gravity.LEFT);
            }
        }else {
            if ((boolean)CommonUtil.getPreference("lastLoginTypeIsPersonal",Boolean.class) ){
                mTvChange.setText("< 切换个人版");
                mTvChange.setGravity(Gravity.LEFT);
            }else {
                mTvChange.setText("切换个人版 >");
            }
        }

        // The invite field is always hidden here. With remember-password on, the account and
        // password stored by the last successful login are restored; otherwise both fields are
        // cleared.
        mLlInvite.setVisibility(View.GONE);
        if((boolean) CommonUtil.getPreference("cloudRemberPass", Boolean.class)){
            mEtAccount.setText((String)CommonUtil.getPreference("cloudAccount", String.class));
            mEtPassword.setText((String)CommonUtil.getPreference("cloudPassword", String.class));
            mCbRemberPass.setChecked(true);
        }else{
            mEtAccount.setText("");
            mEtPassword.setText("");
            mCbRemberPass.setChecked(false);
        }
        // Only the checkbox is restored here; this fragment starts no login from this flag.
        if((boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class)){
           mCbAutoLogin.setChecked(true);
       }else{
           mCbAutoLogin.setChecked(false);
       }
    }

    /** 登陆*/
    private void login(){
        final Map<String, String> map = new HashMap<>();
        // Both values are trimmed, so "  abc " is sent as "abc".
        map.put("user", mEtAccount.getText().toString().trim());
        map.put("psw", mEtPassword.getText().toString().trim());
        if(!TextUtils.isEmpty("")){
            map.put("appType", "");
        }
        CloudRequest.sendRecordRequest(getActivity(), "login/AppLogin/login.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The flag, button and spinner are reset first, so every response, including a
                // failed or unparsable one, unlocks the form and the other tab.
                isPersonCanLogin =true;
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only flag "1" counts as success; any other value shows the server's msg.
                    if(jsonObject.optString("flag").equals("1")){
                        JSONObject objectValue = jsonObject.optJSONObject("obj");
                        // The saved credentials come from the server's obj (name, password), not
                        // from the fields; init reads them back when remember-password is on.
                        CommonUtil.setPreferences("cloudAccount", objectValue.optString("name"));
                        CommonUtil.setPreferences("cloudPassword", objectValue.optString("password"));
                        Resource.cloudEVUid = objectValue.optInt("userId");
                        Resource.accountType = objectValue.optInt("accountType");
                        Resource.isOffOil = objectValue.optInt("isOffOil");
                        // Built from the trimmed fields when still null; it becomes the value
                        // stored under the account key.
                        if (objectUser==null){
                            objectUser = new JSONObject();
                            objectUser.putOpt("account",mEtAccount.getText().toString().trim());
                            objectUser.putOpt("pwd", mEtPassword.getText().toString().trim());
                        }
                        String jsonValue =objectUser.toString();
                        // With remember-password on, the account's row in "CloudUser" is updated
                        // with the JSON. With it off, the row is deleted, so the account drops out
                        // of the drop-down.
                        if(mCbRemberPass.isChecked()){
                            new QueryData(getActivity()).update("CloudUser", mEtAccount.getText().toString().trim(), jsonValue);
                        }else {
                            new QueryData(getActivity()).delete("CloudUser", mEtAccount.getText().toString().trim());
                        }
                        // The login time is recorded, then the monitor screen opens with
                        // cloudAutoLogin false and this activity finishes, removing it from the
                        // back stack.
                        Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();
                        Intent intent = new Intent(getActivity(), CloudMonitorActivity.class);
                        intent.putExtra("cloudAutoLogin",false);
                        startActivity(intent);
                        showForwardAnim();
                        getActivity().finish();
                    }else{
                        ToastUtil.showShort(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {

            @Override
            public void onErrorResponse(String error) {
                // Request errors show the message and unlock the form in the same way as a
                // response does.
                ToastUtil.showShort(error);
                isPersonCanLogin =true;
                mRlLogin.setEnabled(true);
                dismissLoginProgressBar();
            }
        });
    }

    /** 显示登陆等待页*/
    private void showLoginProgressBar(){
      // The linear interpolator keeps the loading animation at a constant speed;
      // dismissLoginProgressBar clears it again.
      final Animation  animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.setAnimation(animation);
        mIvLoading.animate();
    }

    /** 结束登录等待页*/
    private void dismissLoginProgressBar(){
        mIvLoading.clearAnimation();
        mIvLoading.setVisibility(View.GONE);
    }

    /**
     * The popup is half of displayPx[0] wide and drops below the account row, shifted right by a
     * fifth of displayPx[0]; with 1080 that gives a width of 540 at offset 216. It is focusable,
     * so it takes touches and back presses until result dismisses it.
     */
    private void showPopupWindow(List<String> users){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.login_popu,null,false);
        ListView listView = view.findViewById(R.id.list);
        loginAdapter = new LoginAdapter(getActivity(), users, result);
        listView.setAdapter(loginAdapter);
        popupWindow = new PopupWindow(view, displayPx[0]/2, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //设置背景是为了响应返回事件
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
        popupWindow.showAsDropDown(username,  displayPx[0]/5, 0);
    }

}
