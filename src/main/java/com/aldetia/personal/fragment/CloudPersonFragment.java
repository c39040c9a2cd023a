/*
 * Runs the personal-account login tab. init restores the account, password and checkbox states
 * from preferences. The login button validates the fields, disables itself, shows a spinner and
 * posts the credentials. On success it stores session values in Resource, saves or deletes the
 * account row in the local CloudPersonalUser table, opens CloudMainActivity and finishes the host
 * activity. The static isCompanyCanLogin and CloudCompanyFragment.isPersonCanLogin flags stop this
 * tab from starting a login while the other tab's request is pending. Tapping the account row
 * lists saved accounts in a popup, and picking one refills the fields and clicks login.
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
import com.aldetia.personal.main.CloudMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.cloud_login_person)
public class CloudPersonFragment extends BaseFragment {

	@ViewInject(R.id.cloudlogin_personal_acount_et)
	EditText mEtAccount;
	@ViewInject(R.id.cloudlogin_personal_password_et)
	EditText mEtPassword;
	@ViewInject(R.id.cloudlogin_personal_rember_pass_cb)
	CheckBox mCbRemberPass;
	@ViewInject(R.id.cloudlogin_parsonal_auto_login_cb)
	CheckBox mCbAutoLogin;
	@ViewInject(R.id.activity_cloudlogin_imageview_person_icon)
	ImageView mIvLogo;
	@ViewInject(R.id.activity_cloudlogin_change_company_tv)
	TextView mTvChange;
	@ViewInject(R.id.cloudlogin_personal_rl)
	RelativeLayout mRlLogin;
	@ViewInject(R.id.cloudlogin_personal_loading_iv)
	ImageView mIvLoading;
	@ViewInject(R.id.activity_cloudlogin_back_oldversion_tv2)
	TextView mTvBackOldVersion;
	@ViewInject(R.id.activity_cloudperson_login_invite_ll)
	LinearLayout mLlInvite;
	@ViewInject(R.id.cloudlogin_person_invite_et)
	EditText mEtInvite;

	/**
	 * Set to false while a personal login request is outstanding and back to true in both the
	 * success and error callbacks.
	 */
	public static boolean isCompanyCanLogin = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();

		// API 22 and below hide the old-version entry, so toBackOldVersion is reachable only on
		// newer systems.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {//低版本系统不显示旧版入口
            mTvBackOldVersion.setVisibility(View.GONE);
        }
	}

	private void init() {
		// showPopupWindow sizes the dropdown from displayPx. Without this call the field keeps {0,
		// 0` and the popup would get zero width.
		displayPx = CommonUtil.getDisplayPx(getActivity());
		mIvLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_face_jskj));
		mIvLogo.setLayoutParams(calImageLayoutParams(getActivity(), mIvLogo, null));


		mLlInvite.setVisibility(View.GONE);  //没有邀请函
		//判断是哪个版本
		if (getResources().getString(R.string.app_name).equals("智驾通17") ||getResources().getString(R.string.app_name).equals("智驾云")) {
			if ((boolean) CommonUtil.getPreference("lastLoginTypeIsCompany", Boolean.class)) {
				mTvChange.setText("< 切换企业版 ");
				mTvChange.setGravity(Gravity.LEFT);
			} else {
				mTvChange.setText("切换企业版 >");
				mTvChange.setGravity(Gravity.RIGHT);
			}
		} else {
			if ((boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
				mTvChange.setText("切换企业版 >");
				mTvChange.setGravity(Gravity.RIGHT);

			} else {
				mTvChange.setText("< 切换企业版");
			}
		}
		
		// With remember-password on, the saved account and password are restored. Otherwise all
		// three inputs are cleared, including the hidden invite field.
		if ((boolean) CommonUtil.getPreference("pCloudRemberPass", Boolean.class)) {
			mEtAccount.setText((String) CommonUtil.getPreference("pCloudAccount", String.class));
			mEtPassword.setText((String) CommonUtil.getPreference("pCloudPassword", String.class));
			mCbRemberPass.setChecked(true);
		} else {
			mEtAccount.setText("");
			mEtPassword.setText("");
			mEtInvite.setText("");
			mCbRemberPass.setChecked(false);
		}
		if ((boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class)) {
			mCbAutoLogin.setChecked(true);
		} else {
			mCbAutoLogin.setChecked(false);
		}
	}
	
	
	@Event(R.id.activity_cloudlogin_back_oldversion_tv2)
	private void toBackOldVersion(View view) {
		startActivity(new Intent(getActivity(), WebActivity.class));
		CommonUtil.setPreferences("lastLoginTypeIsOldVersion", false);
	}
	
	@Event(R.id.cloudlogin_personal_rember_pass_cb)
	private void remberPass(View view) {
		CommonUtil.setPreferences("pCloudRemberPass", mCbRemberPass.isChecked());
	}

	@Event(R.id.cloudlogin_parsonal_auto_login_cb)
	private void autoLogin(View view) {
		CommonUtil.setPreferences("pCloudAutoLogin", mCbAutoLogin.isChecked());
		// Turning auto-login on also turns remember-password on and persists it, and clears the
		// separate cloudAutoLogin preference. Turning it off leaves remember-password as it was.
		if (mCbAutoLogin.isChecked()) {
			mCbRemberPass.setChecked(true);
			CommonUtil.setPreferences("pCloudRemberPass", mCbRemberPass.isChecked());
			CommonUtil.setPreferences("cloudAutoLogin",false);

		}
	}

	@Event(R.id.cloudlogin_personal_rl)
	private void loginPerson(View view) {
		// A pending company-tab login blocks this one, and the tap is silently ignored.
		if (!CloudCompanyFragment.isPersonCanLogin)
		return;

		if (TextUtils.isEmpty(mEtAccount.getText().toString())) {
			ToastUtil.showShort("请输入账户名");
			return;
		}
		if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
			ToastUtil.showShort("请输入密码");
			return;
		}

		// The button is disabled and the flag set before the request goes out, so repeated taps
		// cannot send a second request. Both callbacks undo these steps.
		isCompanyCanLogin = false;
		mRlLogin.setEnabled(false);
		showLoginProgressBar();
		login();

		// These run as soon as the request is sent, whatever its outcome. init reads
		// lastLoginTypeIsPersonal on the next launch.
		CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);
		CommonUtil.setPreferences("lastLoginTypeIsCompany", false);
	}

	@Event(R.id.activity_cloudlogin_change_company_tv)
	private void changeLoginPage(View view) {
		// Flips the host's shared ViewPager between pages 0 and 1. Any page other than 0 goes to
		// 0.
		if (CloudLoginActivity.mVpLogin.getCurrentItem() == 0) {
			CloudLoginActivity.mVpLogin.setCurrentItem(1);
		} else {
			CloudLoginActivity.mVpLogin.setCurrentItem(0);
		}
	}

	private void login() {
		Map<String, String> params = new HashMap<String, String>();
		// Both values are trimmed, so an entry of "  abc " is sent as "abc".
		params.put("plate", mEtAccount.getText().toString().trim());
		params.put("psw", mEtPassword.getText().toString().trim());
		if (!TextUtils.isEmpty("")) {
			params.put("appType", "");
		}
		CloudRequest.sendRecordRequest(getActivity(), "login/AppSingleLogin/login.json",
				params, new TrackingRequest.SuccessResponseListener() {

					@Override
					public void onResponse(String response) {
						// The UI is restored before parsing, so the button comes back even when
						// the response is not valid JSON.
						mRlLogin.setEnabled(true);
						isCompanyCanLogin = true;
						dismissLoginProgressBar();
						try {
							JSONObject jsonResponse = new JSONObject(response);
							// Only a flag of "1" counts as success. A missing flag reads as an
							// empty string and falls through to the toast of msg.
							if (jsonResponse.optString("flag").equals("1")) {
								JSONObject jsonObj = jsonResponse.optJSONObject("obj");
								CommonUtil.setPreferences("pCloudAccount", mEtAccount.getText().toString().trim());// 保存账号
								CommonUtil.setPreferences("pCloudPassword", mEtPassword.getText().toString().trim());// 保存密码
								// optInt yields 0 when VehID is absent.
								Resource.cloudVehID = jsonObj.optInt("VehID");
								Resource.cloudCph = mEtAccount.getText().toString().trim();
								Resource.cloudCarType = jsonObj.optString("CarType");

								// Builds the account/pwd/invite JSON stored as the row value. The
								// result callback parses this same shape.
								JSONObject jsonObject = new JSONObject();
								jsonObject.putOpt("account",mEtAccount.getText().toString().trim());
								jsonObject.putOpt("pwd", mEtPassword.getText().toString().trim());
								jsonObject.putOpt("invite",mEtInvite.getText().toString().trim());
								String userStr = jsonObject.toString();

								// The row is keyed by the trimmed account, so logging in again
								// with the same account updates its row instead of adding another.
								if (mCbRemberPass.isChecked()) {
									new QueryData(getActivity()).update("CloudPersonalUser",mEtAccount.getText().toString().trim(),userStr);
								} else {
									new QueryData(getActivity()).delete("CloudPersonalUser",mEtAccount.getText().toString().trim());
								}

								Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();

								Intent intent = new Intent(getActivity(), CloudMainActivity.class);
								// Marks this launch as a manual login, not an automatic one.
								intent.putExtra("pCloudAutoLogin", false);
								startActivity(intent);
								showForwardAnim();
								// Finishing the login activity keeps Back from returning to it
								// after login.
								getActivity().finish();
							} else {
								ToastUtil.showShort(jsonResponse.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String message) {
						// Failure only restores the UI and shows the message. Nothing is saved.
						isCompanyCanLogin = true;
						mRlLogin.setEnabled(true);
						dismissLoginProgressBar();
						ToastUtil.showShort(message);
					}
				});
	}

	private void showLoginProgressBar() {
		// The linear interpolator keeps the loading animation at a constant speed.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		mIvLoading.setVisibility(View.VISIBLE);
		mIvLoading.setAnimation(animation);
		mIvLoading.animate();
	}

	private void dismissLoginProgressBar() {
		mIvLoading.clearAnimation();
		mIvLoading.setVisibility(View.GONE);
	}

	/**
	 * Saved accounts from CloudPersonalUser, reloaded on each tap of the account row.
	 */
	private List<String> users = new ArrayList<>();
	private PopupWindow popupWindow;
	private LoginAdapter loginAdapter;
	private int[] displayPx = { 0, 0 };

	@ViewInject(R.id.activity_cloudlogin_personal_acount_ll)
	LinearLayout username;
	@Event(R.id.activity_cloudlogin_personal_acount_ll)
	private void onTouch(View view) {
		if (users != null) {
			users.clear();
		}
		// select returns a new list that replaces the old one, so the clear above only empties the
		// previous list.
		users = new QueryData(getActivity()).select("CloudPersonalUser");

		// The popup appears only when at least one saved account exists.
		if (users != null && users.size() > 0) {

			showPopupWindow(users);
		}
	}

	private void showPopupWindow(List<String> userList) {
		View popuView = LayoutInflater.from(getActivity()).inflate(R.layout.login_popu, null);
		ListView listView = popuView.findViewById(R.id.list);
		loginAdapter = new LoginAdapter(getActivity(), userList, result);
		listView.setAdapter(loginAdapter);
		// The popup is focusable and half the screen width. It drops below the account row, offset
		// by a fifth of the width. For a 1080 px wide screen that is 540 px wide at a 216 px
		// offset.
		popupWindow = new PopupWindow(popuView, displayPx[0]/2, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.prompt_bg));
		popupWindow.showAsDropDown(username, displayPx[0] / 5, 0);
	}

	/**
	 * LoginAdapter calls this with the stored JSON of the chosen account.
	 */
	LoginResult result = new LoginResult() {

		@Override
		public void result(String data) {
			// The popup is dismissed first, so it closes even if the data fails to parse.
			popupWindow.dismiss();
			try {
				JSONObject object = new JSONObject(data);
				mEtAccount.setText(object.optString("account"));
				mEtPassword.setText(object.optString("pwd"));
				mEtInvite.setText(object.optString("invite"));
				// The simulated click goes through loginPerson, so the empty-field checks and the
				// company-login guard still apply.
				mRlLogin.performClick();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
}
