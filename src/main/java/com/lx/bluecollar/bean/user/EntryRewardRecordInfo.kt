package com.lx.bluecollar.bean.user

/**
 * 入职记录列表
 */
data class EntryRewardRecordInfo(
    var id: String,
    var assure: Boolean, var positionName: String, var returnConditions: String,
    var status: Int, var userFee: String,
    var image: String, var reason: String
)
