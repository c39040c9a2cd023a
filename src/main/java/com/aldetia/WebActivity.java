/*
 * Hosts a DSBridge web page that drives most of the app. onCreate registers an exit broadcast
 * receiver and attaches a JsApi object to the DWebView. Once permissions are settled, it posts a
 * runnable that loads the page and checks the server for a newer APK. The public methods are
 * bridge entry points for navigation, push registration, sharing, ringtone, vibration and
 * returning to the native login screens, while callHandler sends back presses, restarts and
 * upgrade progress to the page. AMap location updates started in onResume keep currentLatLng for
 * navigation and singleLocation, and the update flow needs showPopupWindow to run before
 * downloadApk because both share the popup's text views.
 */
package com.aldetia;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.bsj.api.TrackingRequest;
import com.bsj.application.Resource;
import com.bsj.application.TrackingApiConfig;
import com.bsj.application.TrackingConfig;
import com.bsj.bean.JpushInfo;
import com.bsj.bean.LocationInfo;
import com.bsj.bean.ShareInfo;
import com.bsj.bean.User;
import com.bsj.cloud_comm.R;
import com.bsj.company.data.QueryData;
import com.bsj.main.BaseActivity;
import com.bsj.util.CommonUtil;
import com.bsj.util.DataCleanManager;
import com.bsj.util.ToastUtil;
import com.bsj.widget.ImmersedStatusbarUtils;
import com.aldetia.api.JsApi;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.aldetia.personal.setting.CloudJpushUtil;
import com.aldetia.personal.setting.CloudPushRegister;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebActivity extends BaseActivity implements AMapLocationListener {
    private static final String TAG = WebActivity.class.getSimpleName();
    /**
     * Action string that ExitReceiver is registered for; a broadcast carrying it finishes this
     * activity.
     */
    private static final String EXITACTION = "action.exit";

    private boolean isUpdate = false;//判断是否发现新版本
    private DWebView mDWebView;
    private JsApi mJsApi;
    private PopupWindow mPopupWindow;
    private TextView mTvTitle, mTvContent, mTvCancle, mTvSure;
    private ImageView mImageWelcome;
    private RelativeLayout testConstrain;
    private View popupView;
    private String apkName;
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Last accepted fix from onLocationChanged; it stays null until the first fix with positive
     * latitude and longitude, and ToMapGps and singleLocation both handle that null case.
     */
    private LatLng currentLatLng;
    private ExitReceiver exitReceiver = new ExitReceiver();
    private Boolean isFirstCleanPre;

    /**
     * Main-thread handler used only to delay posting the page-load runnable.
     */
    private Handler handler = new Handler();
    /**
     * Every entry must be granted for checkPermissions to return true; the same array is passed to
     * requestPermissions with request code 0.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK};
    /**
     * Loads the start page, then starts the version check; posted from onCreate when all
     * permissions are already held, or from onRequestPermissionsResult after the user answers.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mDWebView.loadUrl(Resource.HTML_PATH);
            checkUpdate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        testConstrain = findViewById(R.id.testConstrain);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, testConstrain);
        }
        //清空首选项
        //更新时是否需要把下次自动登录对应的值清空
        isFirstCleanPre = new QueryData(this).select("String", "isFirstCleanPre");
        // When the stored flag reads false, all shared preferences are cleared; the flag is then
        // written as yes on every launch, so later launches read the stored value.
        if (!isFirstCleanPre) {
            //清空首选项
            DataCleanManager.cleanSharedPreference(this);
        }
        new QueryData(WebActivity.this).update("String", "isFirstCleanPre", "yes");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction(EXITACTION);
        registerReceiver(this.exitReceiver, exitFilter);

        mDWebView = findViewById(R.id.webview);
        mImageWelcome = findViewById(R.id.splash);
        // File access lets the page load local files such as the index page that toView opens.
        mDWebView.getSettings().setAllowFileAccess(true);
        // Remote WebView debugging is switched on only when the app's debuggable flag is set.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mJsApi = new JsApi(this);
        // The JsApi object is registered with a null namespace, so page scripts reach its methods
        // without a prefix.
        mDWebView.addJavascriptObject(mJsApi, null);
        mImageWelcome.setImageResource(R.mipmap.welcome_jskj);
        // With every permission already held the page loads after 100 ms; otherwise loading waits
        // for onRequestPermissionsResult.
        if (!checkPermissions()) {
            ActivityCompat.requestPermissions(WebActivity.this, permissions, 0);
        } else {
            handler.postDelayed(runnable, 100);
        }
    }

    /**
     * Builds the AMap client in high-accuracy mode with this activity as listener, so each fix
     * arrives in onLocationChanged.
     */
    private void initLocations() {
        locationClient = new AMapLocationClient(WebActivity.this);
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The client is created only once per activity; onDestroy sets it back to null.
        if (locationClient == null) {
            initLocations();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tells the page that the activity has come back to the foreground; the returned value is
        // ignored.
        mDWebView.callHandler("personBack", new OnReturnValue<Boolean>() {

            @Override
            public void onValue(Boolean retValue) {


            }
        });

    }





    //当js页面返回时执行的关闭方法
    public void WebViewfinish() {
        //当js页面返回时先判断标识符是否为老版本登录，true则启动老版本首页
        Intent mIntent = new Intent();
        boolean isOldVersion = (boolean) CommonUtil.getPreference("lastLoginTypeIsOldVersion", Boolean.class);
        // A native screen opens only when the last login used the old version. Company auto-login
        // is checked first, then personal auto-login, else the plain login screen; with both flags
        // true, the company monitor screen wins.
        if (isOldVersion) {
            // Resets the new-version marker before any native screen is opened.
            Resource.isNewVersionLogin = 0;
            boolean isCompanyAutoLogin = (boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class);
            if (isCompanyAutoLogin) {
                mIntent = new Intent(WebActivity.this, CloudMonitorActivity.class);
                mIntent.putExtra("cloudAutoLogin", true);
            } else if ((boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class)) {
                mIntent = new Intent(WebActivity.this, CloudMainActivity.class);
                mIntent.putExtra("pCloudAutoLogin", true);
            } else {
                mIntent.setClass(WebActivity.this, CloudLoginActivity.class);
            }
            startActivity(mIntent);
            showForwardAnim();


        }
        // The welcome image is hidden in every case, and runOnUiThread makes the view change run
        // on the main thread whichever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageWelcome.setVisibility(View.GONE);
            }
        });
    }

    //打开导航
    public void ToMapGps(LocationInfo locationInfo) {
        // Checks run in order: a current fix, the network, then GPS. The first failing check shows
        // a toast and stops, except GPS, which opens the location settings instead.
        if (currentLatLng == null) {
            ToastUtil.showShort("未获取到当前位置信息");
            return;
        }

        if (!CommonUtil.isNetworkConnected(this)) {
            ToastUtil.showShort("网络异常，请确认您的网络是否正常");
            return;
        }
        final LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);// 获得地理位置管理器，判断GPS是否打开
        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtil.showLong("请开启GPS功能");
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(myIntent);
            showForwardAnim();
        } else {
            // The destination comes from the page's locationInfo and the start from the last
            // stored fix; both become unnamed Poi values for a driving route on the navigation
            // page.
            LatLng latLngUp = new LatLng(locationInfo.lat, locationInfo.lon);
            LatLng latLng = new LatLng(currentLatLng.latitude, currentLatLng.longitude);
            if (latLng != null && latLngUp != null) {
                Poi start = new Poi("", latLng, "");
                Poi end = new Poi("", latLngUp, "");
                AmapNaviParams params = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER, AmapPageType.NAVI);
                params.setUseInnerVoice(true);//是否播放内部语音（true播放，false只播放“嘟嘟”）
                params.setRouteStrategy(4);//路径计算策略
                // The navigation page gets the application context and no listener.
                AmapNaviPage.getInstance().showRouteActivity(this.getApplicationContext(), params, null);
                showForwardAnim();
            } else {
                ToastUtil.showShort("数据加载中，请稍后重试");
            }
        }

    }

    /**
     * 检查是否具有权限
     */
    private boolean checkPermissions() {
        // Returns false at the first permission not granted; an all-granted array returns true.
        for (String permission : permissions) {
            int res = ContextCompat.checkSelfPermission(this, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int i = 0;
        // The first denied result shows a warning and still loads the page after 100 ms; full
        // approval loads it after 1000 ms.
        while (i < permissions.length) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                handler.postDelayed(runnable, 100);
                return;
            }
            i++;
        }
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Audio and vibration stop on every back press before the page is asked whether it has
        // anything left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAudio();
            mDWebView.callHandler("PageGoBack", new OnReturnValue<Boolean>() {

                @Override
                public void onValue(Boolean retValue) {
                    // Only a true reply from PageGoBack counts toward exiting, and two such
                    // presses within 2000 ms finish the activity. Example: exitTime 0 and a press
                    // at 10000 ms give 10000 > 2000, so the toast shows and exitTime becomes
                    // 10000; a press at 11500 ms gives 1500, so finish runs.
                    if (retValue) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - exitTime > 2000) {
                            ToastUtil.showShort("再按一次退出程序");
                            exitTime = currentTime;
                        } else {
                            finish();
                        }
                    }
                }
            });

        }
        // super is not called here; leaving the screen is handled by the PageGoBack callback.
        return false;
    }

    //回到老版本
    public void comeBackOldVersion() {
        // Persists the old-version choice so that WebViewfinish later opens native screens, then
        // opens the native login screen.
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);
        Resource.isNewVersionLogin = 0;
        startActivity(new Intent(WebActivity.this, CloudLoginActivity.class));
        showForwardAnim();
    }

    //获取企业默认更新的别名和标签
    public void getRegisterJpush(JpushInfo jpushInfo) {
        // Stores the session id and token in Resource before push registration.
        Resource.sessionId = jpushInfo.sid;
        Resource.loginToken = jpushInfo.loginToken;
        // A missing mask falls back to the last saved company push setting, or to a fixed default
        // mask when that preference is an empty string.
        if (jpushInfo.mask == null) {
            String preferences = (String) CommonUtil.getPreference("lastCompanyPushSet", String.class);
            if ("".equals(preferences)) {
                jpushInfo.mask = "000000000000000000000000000";
            } else {
                jpushInfo.mask = (String) CommonUtil.getPreference("lastCompanyPushSet", String.class);
            }
        }

        // The alias is built from type "3" and the user id, then registered under the userId tag
        // together with the mask.
        String alias = CloudJpushUtil.getNewAlias(this, "3", jpushInfo.userId);
        CloudPushRegister.getNewRegister(this, alias, "userId", jpushInfo.userId, jpushInfo.mask);
    }

    //获取车主默认更新的别名和标签
    public void getPersonalRegisterJpush(JpushInfo jpushInfo) {
        Resource.sessionId = jpushInfo.sid;
        Resource.loginToken = jpushInfo.loginToken;
        // Same flow as getRegisterJpush, but it reads lastPersonalPushSet and registers under the
        // vehicleId tag, still passing jpushInfo.userId as the value.
        if (jpushInfo.mask == null) {
            String preferences = (String) CommonUtil.getPreference("lastPersonalPushSet", String.class);
            if ("".equals(preferences)) {
                jpushInfo.mask = "000000000000000000000000000";
            } else {
                jpushInfo.mask = (String) CommonUtil.getPreference("lastPersonalPushSet", String.class);
            }
        }

        String alias = CloudJpushUtil.getNewAlias(this, "3", jpushInfo.userId);
        CloudPushRegister.getNewRegister(this, alias, "vehicleId", jpushInfo.userId, jpushInfo.mask);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what this activity holds: the exit receiver, the player, any running vibration
        // and the location client, whose fields are nulled.
        unregisterReceiver(exitReceiver);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null == aMapLocation) {
            return;
        }
        //获取纬度
        double latitude = aMapLocation.getLatitude();
        //获取经度
        double longitude = aMapLocation.getLongitude();
        // A fix is kept only when both latitude and longitude are above zero; for example, (0, 0)
        // or a negative longitude leaves currentLatLng unchanged.
        if (!(latitude <= 0 || longitude <= 0)) {
            currentLatLng = new LatLng(latitude, longitude);
        }
    }

    //h5获取坐标
    public void singleLocation(final CompletionHandler<Object> handler) {
        // Without a fix the page receives an empty JSON object; otherwise it receives lat and lon
        // keys holding the stored coordinates.
        Map<String, Double> map = new HashMap<>();
        if (currentLatLng != null) {
            map.put("lat", currentLatLng.latitude);
            map.put("lon", currentLatLng.longitude);
        }
        handler.complete(new JSONObject(map));

    }

    /**
     * 检测版本更新
     */
    private void checkUpdate() {

        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.BOYUN_UPDATE_URL, "", null, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // The response is cut at the first </address>, its first 8 characters are dropped,
                // and the rest is split on commas, with index 1 as the server version and index 2
                // as the download URL. Example: a remainder of a,1.2.0,host/app.apk gives version
                // 1.2.0 and URL host/app.apk.
                final String result = response.split("</address>")[0].substring(8);
                String[] arr = result.split(",");
                String serverVersion = arr[1].trim();
                final String downloadUrl = arr[2];
                String currentVersion = CommonUtil.getCurrentVersionName(WebActivity.this).trim();
                // The dialog appears only when the installed version is older; for example, 1.1.9
                // against 1.2.0 compares 1 with 1, then 1 with 2, giving a negative result.
                if (compareVersion(currentVersion, serverVersion) < 0) {
                    isUpdate = true;
                    showPopupWindow("温馨提示", "检测到新版本，是否更新？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling confirm blocks a second download while one runs; the
                            // download callbacks enable it again.
                            mTvSure.setEnabled(false);
                            // apkName keeps the leading slash, so host/app.apk gives /app.apk,
                            // which is later appended to DOCUMENT_FILE_PATH.
                            apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                            downloadApk(downloadUrl);
                        }
                    });
                }


            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // Request errors are only printed, and no dialog is shown.
                System.out.println(error);
            }
        });
    }

    /**
     * 逐段比较版本号（如 1.1 与 1.0.1），缺少的段按 0 计
     *
     * @return 负数表示 v1 较旧，0 表示相同，正数表示 v1 较新
     */
    private static int compareVersion(String v1, String v2) {
        // Segments are compared as numbers, so 1.10 is newer than 1.9, and 1.2 against 1.2.0
        // returns 0. A non-numeric segment makes Long.parseLong throw NumberFormatException.
        String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            long n1 = i < p1.length ? Long.parseLong(p1[i].trim()) : 0;
            long n2 = i < p2.length ? Long.parseLong(p2[i].trim()) : 0;
            if (n1 != n2) {
                return Long.compare(n1, n2);
            }
        }
        return 0;
    }

    /**
     * 显示弹窗
     *
     * @param title    描述标题
     * @param content  描述内容
     * @param listener 确定按钮的监听事件
     */
    private void showPopupWindow(String title, String content, View.OnClickListener listener) {
        // Each call inflates a fresh view and replaces the shared text-view fields that
        // downloadApk later writes to.
        popupView = LinearLayout.inflate(WebActivity.this, R.layout.dialog_common, null);
        // The popup is 90% of the screen width; a 1080-pixel screen gives 972.
        mPopupWindow = new PopupWindow(popupView, (int) (CommonUtil.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        mTvTitle = popupView.findViewById(R.id.dialog_common_title_tv);
        mTvContent = popupView.findViewById(R.id.dialog_common_content_tv);
        mTvCancle = popupView.findViewById(R.id.dialog_common_cancel_tv);
        mTvSure = popupView.findViewById(R.id.dialog_common_certain_tv);
        // The popup is neither focusable nor closed by outside touches, so it stays until cancel
        // is tapped.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setContentView(popupView);
        // The activity window is dimmed to alpha 0.2 while the popup shows; only the cancel button
        // restores it to 1.0.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.2f;
        getWindow().setAttributes(params);
        mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        mTvTitle.setText(title);
        mTvContent.setText(content);

        //确定按钮的监听
        mTvSure.setOnClickListener(listener);
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 下载安装包
     *
     * @param url 下载的url
     */
    private void downloadApk(String url) {
        // Progress, success and failure all update the popup fields that showPopupWindow set.
        CommonUtil.DownLoadFile(url, apkName, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percent is a whole number because Math.round on a float returns an int and
                // dividing by 1000 truncates. Example: 1 of 3 bytes gives 33333.33, rounded to
                // 33333, then 33.
                mTvContent.setText("已下载" + Math.round((float) current / total * 100 * 1000) / 1000 + "%");
            }

            @Override
            public void onSuccess(File file) {
                // On success, the confirm button turns into an install button.
                mTvSure.setEnabled(true);
                mTvSure.setText("安装");
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File pFile = new File(TrackingConfig.DOCUMENT_FILE_PATH + apkName);
                        // Installation reads the file from DOCUMENT_FILE_PATH plus apkName and
                        // stops silently if the file is not there.
                        if (!pFile.exists()) return;
                        //兼容android7.0
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //给目标文件设置flag访问读到权限
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            //通过FileProvider获取文件的uri
                            Uri contentUri = FileProvider.getUriForFile(WebActivity.this, CommonUtil.getAppProcessName(WebActivity.this) + ".fileProvider", pFile);
                            //给intent设置数据包含uri和mime类型
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            //判断android8.0安装未知应用权限
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From Android 8.0 the app must be allowed to install unknown
                                // apps; without that, the settings page opens and the user has to
                                // tap install again.
                                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                                if (!hasInstallPermission) {
                                    ToastUtil.showShort("请允许安装未知应用！");
                                    //跳转设置开启界面
                                    startInstallPermissionSettingActivity();
                                    return;
                                }
                            }
                        } else {
                            // Before Android 7.0, a plain file URI and a new-task flag are used.
                            intent.setDataAndType(Uri.fromFile(pFile), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // The download directory under Resource.FILE_PATH is deleted before the
                        // installer starts, including the page that toView loads.
                        File dirs=new File(Resource.FILE_PATH+"/download");
                        if(dirs.exists()){
                            CommonUtil.deleteDirWihtFile(dirs);
                        }
                        startActivity(intent);
                        // The app's own process is killed right after the installer is launched.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The confirm listener from checkUpdate is still attached, so tapping retry
                // restarts the whole download.
                mTvSure.setEnabled(true);
                mTvContent.setText("下载失败，请重试");
                mTvSure.setText("重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mTvSure.setEnabled(true);
            }

            @Override
            public void onFinished() {
                // Enabled here as well, so the button is usable after any outcome.
                mTvSure.setEnabled(true);
            }
        });
    }

    /**
     * 开启安装未知来源权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system page where the user allows this app to install unknown apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 将数据传给h5的upgradeCallBack
     */
    public void onUpgradeProgress(Map map) {

        // The map is sent as a single JSON argument, and the page's return value is ignored.
        mDWebView.callHandler("upgradeCallBack",
                new JSONObject[]{new JSONObject(map)},
                new OnReturnValue<Object>() {
                    @Override
                    public void onValue(Object retValue) {

                    }
                });
    }

    /**
     * 加载下载目录中的本地页面
     */
    public void toView() {


        // Loads the index page from the download directory under Resource.FILE_PATH through a file
        // URL.
        mDWebView.loadUrl("file://" + Resource.FILE_PATH + "/download/dist/index.html");

    }

    /**
     * Shows a toast for success, for failure with the error message, and for cancel; start does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebActivity.this, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    public void toShare(ShareInfo shareInfo) {
        // A null ShareInfo does nothing. The type picks WeChat friend, WeChat moments, QQ or
        // QZone, and any other type shares nothing.
        if (shareInfo == null) {
            return;
        }
        UMWeb web = new UMWeb(shareInfo.getUrl());
        web.setTitle(shareInfo.getTitle());//标题
        web.setDescription(shareInfo.getDesc());//描述

        if ("wxFriend".equals(shareInfo.getType())) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(shareListener).share();
        } else if ("wxCircle".equals(shareInfo.getType())) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(shareListener).share();
        } else if ("qqFriend".equals(shareInfo.getType())) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(web)
                    .setCallback(shareListener).share();
        } else if ("qqZone".equals(shareInfo.getType())) {
            new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                    .withMedia(web)
                    .setCallback(shareListener).share();
        }
    }

    /**
     * 播放铃声
     */
    public void PlayAudio() {
        playSound();
    }

    /**
     * 播放震动
     */
    public void playZhenDong() {
        playVibrator();
    }

    private void playSound() {
        if (null == mMediaPlayer) {
            // The player is built once from the default ringtone and kept until closeAudio or
            // onDestroy releases it.
            mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
            mMediaPlayer.setLooping(false);
            try {
                mMediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Start is skipped while the sound is already playing, so repeated calls do not restart
        // it.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void playVibrator() {
        // Looks up the system vibrator on each call and stores it so that closeAudio and onDestroy
        // can cancel it.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Values are milliseconds alternating wait and vibrate: index 0 is the first 100 ms delay,
        // followed by 400 ms pulses separated by 100 ms gaps.
        long[] pattern = new long[]{100, 400, 100, 400, 100, 400, 100, 400}; // 停止 开启 停止 开启
        mVibrator.vibrate(pattern, 1);           //从下标1开始循环震动，直到取消
    }

    /**
     * Releases the player and nulls it so the next playSound call builds a new one; vibration is
     * cancelled, but the vibrator reference stays.
     */
    public void closeAudio() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    public void loginUserName(User user) {
    }

    /**
     * Finishes this activity for any broadcast it receives; it is registered only for EXITACTION.
     */
    class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WebActivity.this.finish();
        }
    }


    /**
     * Time in milliseconds of the last back press that the page approved; 0 means there has been
     * none yet.
     */
    private long exitTime = 0;
    /**
     * When run, switches to the old version's login screen and finishes this activity.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            WebActivity.this.comeBackOldVersion();
            WebActivity.this.finish();
        }
    };

}
