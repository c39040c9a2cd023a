/*
 * Makes the status bar translucent and pads the given top view down by the status bar height. Call
 * it after setContentView; only the view's top padding is replaced.
 */
package com.bsj.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

public class ImmersedStatusbarUtils {
    /** 状态栏透明，顶部视图留出状态栏的高度 */
    public static void initAfterSetContentView(Activity activity, View topView) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Resources resources = activity.getResources();
        int statusBar = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        topView.setPadding(topView.getPaddingLeft(), statusBar, topView.getPaddingRight(), topView.getPaddingBottom());
    }
}
