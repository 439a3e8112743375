// Stand-in for Tinker's loader class com.tencent.tinker.loader.app.DefaultApplicationLike: the object that
// holds an app's real start-up code while TinkerApplication is the Application the system creates.
// TinkerApplication builds it by reflection and hands on the Application's start to it (the app's
// ApplicationLike overrides onBaseContextAttached and onCreate only).
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class DefaultApplicationLike {
    private final Application application;

    /**
     * Of the arguments the loader passes, only the application is kept: the app reads no other.
     */
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }
}
