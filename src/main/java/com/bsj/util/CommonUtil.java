/*
 * Static helpers over app-wide services: default shared preferences reached through the stored
 * Application, network and SIM state, screen size, version name, file download, recursive delete
 * and a common dialog builder. Preference access needs TrackingApplication.onCreate to have run,
 * since it goes through that static reference. The dialog methods only build a PopupWindow;
 * showing it is the caller's job.
 */
package com.bsj.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bsj.application.TrackingApplication;
import com.bsj.application.TrackingConfig;
import com.bsj.cloud_comm.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

public class CommonUtil {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(TrackingApplication.getApplication());
    }

    /** 读取首选项，未保存时 Boolean 为 false，String 为 "" */
    public static Object getPreference(String key, Class<?> type) {
        // Only Boolean.class reads a boolean; every other type reads a String, so callers cast the
        // result to match.
        if (type == Boolean.class) {
            return preferences().getBoolean(key, false);
        }
        return preferences().getString(key, "");
    }

    public static void setPreferences(String key, Object value) {
        if (value instanceof Boolean) {
            // apply saves in the background; the new value is readable at once.
            preferences().edit().putBoolean(key, (Boolean) value).apply();
        } else {
            // Other values are stored as String.valueOf text: an int 5 becomes "5" and null
            // becomes "null".
            preferences().edit().putString(key, String.valueOf(value)).apply();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return info != null && info.isConnected();
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package reports version "0".
            return "0";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕宽高 */
    public static int[] getDisplayPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** 屏幕宽高，高度不含状态栏 */
    public int[] getDisplayPxWithoutStateBar(Context context) {
        Resources resources = context.getResources();
        // Finds the platform's status_bar_height dimension by name and subtracts it: a 1920 px
        // tall screen with a 72 px bar gives 1848.
        int statusBar = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        int[] px = getDisplayPx(context);
        return new int[]{px[0], px[1] - statusBar};
    }

    public String getSimState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than ready, including no SIM, reports SIM_NOT_READY.
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY ? "SIM_OK" : "SIM_NOT_READY";
    }

    /** 下载文件到安装包目录，name 以 "/" 开头 */
    public static void DownLoadFile(String url, String name, Callback.ProgressCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        // name is appended as is, so "/app.apk" saves to DOCUMENT_FILE_PATH + "/app.apk".
        params.setSaveFilePath(TrackingConfig.DOCUMENT_FILE_PATH + name);
        // The download runs asynchronously; progress and the saved file arrive through the
        // callback.
        x.http().get(params, callback);
    }

    public static String getAppProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }

    /** 删除目录及其中的文件 */
    public static void deleteDirWihtFile(File dir) {
        // listFiles gives null for a plain file, so files are deleted directly while folders are
        // emptied depth-first before their own delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirWihtFile(file);
            }
        }
        dir.delete();
    }

    /**
     * 通用对话框，返回未显示的 PopupWindow
     *
     * @param listener   确定按钮的监听，为空时关闭对话框
     * @param showCancel 是否显示取消按钮
     */
    public static PopupWindow showDialogWithCustomSure(Activity activity, String title, String content, String sureText,
                                                       View.OnClickListener listener, boolean showCancel) {
        View view = View.inflate(activity, R.layout.dialog_common, null);
        // The window is 80% of the screen width, e.g. 864 px on a 1080 px screen, and as tall as
        // its content.
        final PopupWindow popupWindow = new PopupWindow(view, (int) (getScreenWidth(activity) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
        ((TextView) view.findViewById(R.id.dialog_common_title_tv)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_common_content_tv)).setText(content);
        TextView sure = view.findViewById(R.id.dialog_common_certain_tv);
        sure.setText(sureText);
        // With no listener, confirm just dismisses; with one, dismissing is left to that listener.
        sure.setOnClickListener(listener != null ? listener : dismiss);
        TextView cancel = view.findViewById(R.id.dialog_common_cancel_tv);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Cancel always dismisses, and its listener is attached even while hidden.
        cancel.setOnClickListener(dismiss);
        return popupWindow;
    }

    /** 只有确定按钮的提示框，返回未显示的 PopupWindow */
    public static PopupWindow showDialogPopupWindow(Activity activity, String title, String content, View.OnClickListener listener) {
        return showDialogWithCustomSure(activity, title, content, "确定", listener, false);
    }
}
