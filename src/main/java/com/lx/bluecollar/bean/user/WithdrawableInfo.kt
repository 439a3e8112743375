package com.lx.bluecollar.bean.user

/**
 * 用户提现时的银行卡、用户支付宝类
 * @property amount 提现费用
 * @property id 银行卡或支付宝ID
 * @property message 提示消息，银行卡或支付宝账号
 * @property type 提现类型
 */
data class WithdrawableInfo(var id: String, var amount: String, var message: String, var type: String)
