// Stand-in for Tinker's loader constants (com.tencent.tinker.loader.shareutil.ShareConstants): only the
// flag the app passes to TinkerApplication.
package com.tencent.tinker.loader.shareutil;

public final class ShareConstants {
    /** Dex, native libraries and resources may all be patched. */
    public static final int TINKER_ENABLE_ALL = 7;

    private ShareConstants() {
    }
}
