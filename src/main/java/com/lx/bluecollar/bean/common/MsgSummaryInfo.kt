/*
 * Pairs an unread count and an Int type with one MessageInfo, whose toString is nested.
 */
package com.lx.bluecollar.bean.common

data class MsgSummaryInfo (var unread: Int, var message: MessageInfo, var type: Int) {
    override fun toString(): String {
        return "MsgSummaryInfo(unread=$unread, message=$message, type=$type)"
    }
}
