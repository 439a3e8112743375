/*
 * Holds two strings, type and pageId, and toString prints both unquoted.
 */
package com.lx.bluecollar.bean.common

data class ShareParamsInfo(var type: String, var pageId: String) {
    override fun toString(): String {
        return "ShareParamsInfo(type=$type, pageId=$pageId)"
    }
}
