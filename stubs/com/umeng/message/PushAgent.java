// Stand-in for Umeng's push agent (com.umeng.message.PushAgent). The served AAR (push 4.2.0) cannot
// load on this JVM (its classes fail verification) and would register with Umeng's push servers.
// Here there is no push service to register with, so register reports a failure.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private PushAgent() {
    }

    /** The app asks for it once, at start. */
    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "no push service");
    }
}
