// Stand-in for Bugly's entry point com.tencent.bugly.Bugly. The served AAR (crashreport_upgrade 1.3.5)
// cannot load on this JVM (its classes fail verification) and would report to Bugly's servers, so
// init records nothing and never reaches the network.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    private Bugly() {
    }

    public static void init(Context context, String appId, boolean isDebug) {
    }
}
