// Stand-in for Tinker's loader class com.tencent.tinker.loader.app.DefaultApplicationLike: the object that
// holds an app's real start-up code while TinkerApplication is the Application the system creates.
// TinkerApplication builds it by reflection and hands on the Application lifecycle to it.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public class DefaultApplicationLike {
    private final Application application;
    private final int tinkerFlags;
    private final boolean tinkerLoadVerifyFlag;
    private final long applicationStartElapsedTime;
    private final long applicationStartMillisTime;
    private final Intent tinkerResultIntent;

    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        this.application = application;
        this.tinkerFlags = tinkerFlags;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
        this.applicationStartElapsedTime = applicationStartElapsedTime;
        this.applicationStartMillisTime = applicationStartMillisTime;
        this.tinkerResultIntent = tinkerResultIntent;
    }

    public Application getApplication() {
        return application;
    }

    public int getTinkerFlags() {
        return tinkerFlags;
    }

    public boolean getTinkerLoadVerifyFlag() {
        return tinkerLoadVerifyFlag;
    }

    public long getApplicationStartElapsedTime() {
        return applicationStartElapsedTime;
    }

    public long getApplicationStartMillisTime() {
        return applicationStartMillisTime;
    }

    public Intent getTinkerResultIntent() {
        return tinkerResultIntent;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onTerminate() {
    }
}
