/*
 * Wraps a single phone string. toString prints it as phone=value.
 */
package com.lx.bluecollar.bean.common

data class PlatformConfigInfo(
    var phone: String
) {
    override fun toString(): String {
        return "PlatformConfigInfo(phone=$phone)"
    }
}
