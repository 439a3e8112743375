/*
 * Groups three MsgSummaryInfo summaries, named system, apply and account. toString embeds each
 * summary's own toString.
 */
package com.lx.bluecollar.bean.common

data class MsgSummaryData(var system: MsgSummaryInfo, var apply: MsgSummaryInfo, var account: MsgSummaryInfo) {
    override fun toString(): String {
        return "MsgSummaryData(system=$system, apply=$apply, account=$account)"
    }
}
