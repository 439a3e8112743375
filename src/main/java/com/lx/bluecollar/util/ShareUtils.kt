package com.lx.bluecollar.util

object ShareUtils {

    /**
     * Told once a share has been handed on, with the share target's type.
     */
    interface ShareCallback {
        fun onShared(shareType: String)
    }
}
