/*
 * Shows short or long toasts with the stored Application context, so callers need no Context but
 * TrackingApplication must already exist.
 */
package com.bsj.util;

import android.widget.Toast;

import com.bsj.application.TrackingApplication;

public class ToastUtil {
    public static void showShort(String msg) {
        Toast.makeText(TrackingApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(TrackingApplication.getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}
