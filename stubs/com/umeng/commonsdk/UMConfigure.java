// Stand-in for Umeng's common SDK configuration (com.umeng.commonsdk.UMConfigure). The served jar
// (common 1.5.3) cannot load on this JVM (its classes fail verification) and would report to Umeng's
// servers, so init records nothing and never reaches the network.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
