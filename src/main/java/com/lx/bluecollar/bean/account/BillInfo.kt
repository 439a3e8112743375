/*
 * One bill entry: a text amount, a Long billDate and a text type.
 */
package com.lx.bluecollar.bean.account

data class BillInfo  (
     var amount: String,
     var billDate:Long,
     var type:String
)
