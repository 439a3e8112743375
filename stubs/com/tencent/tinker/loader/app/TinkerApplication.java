// Stand-in for Tinker's loader class com.tencent.tinker.loader.app.TinkerApplication: the Application
// shell that creates the named ApplicationLike by reflection in attachBaseContext and passes the
// Application's start (attachBaseContext, onCreate) on to it. No patch is ever loaded, so the loader
// class name is unused.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.lang.reflect.Constructor;

/**
 * Builds the delegate in attachBaseContext and hands that call and onCreate on to it, so onCreate
 * relies on attachBaseContext having run first.
 */
public abstract class TinkerApplication extends Application {
    private final int tinkerFlags;
    private final String delegateClassName;
    private final boolean tinkerLoadVerifyFlag;
    private DefaultApplicationLike applicationLike;

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
    }

    @Override
    protected void attachBaseContext(Context base) {
        long startElapsed = SystemClock.elapsedRealtime();
        long startMillis = System.currentTimeMillis();
        super.attachBaseContext(base);
        applicationLike = createApplicationLike(startElapsed, startMillis);
        applicationLike.onBaseContextAttached(base);
    }

    private DefaultApplicationLike createApplicationLike(long startElapsed, long startMillis) {
        try {
            Class<?> delegateClass = Class.forName(delegateClassName, false, getClassLoader());
            Constructor<?> constructor = delegateClass.getConstructor(Application.class, int.class, boolean.class,
                    long.class, long.class, Intent.class);
            // The result Intent is always empty here, unlike Tinker, which passes its loader's
            // result.
            return (DefaultApplicationLike) constructor.newInstance(this, tinkerFlags, tinkerLoadVerifyFlag,
                    startElapsed, startMillis, new Intent());
        } catch (Exception e) {
            throw new IllegalStateException("cannot create application like " + delegateClassName, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }
}
