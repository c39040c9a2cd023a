// Stand-in for AMap's navigation page (the served navigation package needs a native engine that cannot load
// here): it keeps the route it was last asked to show, so that a run can read it.
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    public AmapNaviParams shownRoute;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /**
     * Context and callback are ignored, and no activity is started; AMap opens its navigation
     * screen and reports through the callback.
     */
    public void showRouteActivity(Context context, AmapNaviParams params, Object callback) {
        shownRoute = params;
    }
}
