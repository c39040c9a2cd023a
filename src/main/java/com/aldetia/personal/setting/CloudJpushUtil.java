/*
 * Builds push aliases as type + "_" + ANDROID_ID, with "_" + userId appended by getNewAlias; type
 * "p" and user "7" give "p_" + ANDROID_ID + "_7".
 */
package com.aldetia.personal.setting;

import android.content.Context;
import android.provider.Settings;

/** 推送别名：类型 + 设备标识（+ 用户） */
public class CloudJpushUtil {

    public static String getAlias(Context context, String type) {
        return type + "_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNewAlias(Context context, String type, String userId) {
        return getAlias(context, type) + "_" + userId;
    }
}
