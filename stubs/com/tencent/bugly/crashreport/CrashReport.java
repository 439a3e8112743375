// Stand-in for Bugly's com.tencent.bugly.crashreport.CrashReport (see com.tencent.bugly.Bugly): the
// report tags are accepted and dropped; nothing is recorded or sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private CrashReport() {
    }

    public static void setAppChannel(Context context, String channel) {
    }

    public static void setUserId(Context context, String userId) {
    }
}
