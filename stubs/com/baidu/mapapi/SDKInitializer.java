// Stand-in for the Baidu map SDK's SDKInitializer: there is no engine to start, so it only keeps
// the application context, which the stand-in GeoCoder needs for the platform Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        SDKInitializer.context = app != null ? app : context;
    }

    /**
     * The stand-in's own accessor: the context given to initialize(), or null before that.
     */
    public static Context getContext() {
        return context;
    }
}
