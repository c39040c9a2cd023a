/*
 * Stores itself in a static field on creation and initialises xUtils; getApplication returns null
 * until onCreate has run.
 */
package com.bsj.application;

import android.app.Application;

import org.xutils.x;

public class TrackingApplication extends Application {
    private static TrackingApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        x.Ext.init(this);
    }

    public static TrackingApplication getApplication() {
        return application;
    }
}
