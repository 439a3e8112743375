// Stand-in for Bugly's upgrade and hot-fix module com.tencent.bugly.beta.Beta (see
// com.tencent.bugly.Bugly): no patch service runs here, so installing Tinker does nothing.
package com.tencent.bugly.beta;

public class Beta {
    private Beta() {
    }

    public static void installTinker(Object applicationLike) {
    }
}
