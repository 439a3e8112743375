/*
 * Pairs a text balance with an integer minimum, so comparing them needs parsing.
 */
package com.lx.bluecollar.bean.account

data class BalanceInfo (
    var balance: String, //可提现余额
    var min: Int  //总账户最低金额
)
