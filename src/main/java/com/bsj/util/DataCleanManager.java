/*
 * Removes every key from the default shared preferences, writing synchronously through commit.
 */
package com.bsj.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class DataCleanManager {
    /** 清除本应用的首选项 */
    public static void cleanSharedPreference(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }
}
