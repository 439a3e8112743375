/*
 * Holds version details whose two integer flags are read as booleans by the methods.
 */
package com.lx.bluecollar.bean.common

data class VersionInfo(
    var versionCode: String, val system: String, val appUrl: String,
    val isForced: Int, val content: String, val gotoMarket: Int
) {

    /**
     * Only the value 1 gives true; 0 or any other integer gives false.
     */
    fun isForcedUpdate(): Boolean {
        return isForced == 1
    }

    fun gotoMarket(): Boolean {
        return gotoMarket == 1
    }
}
