package com.lx.bluecollar.bean.user

/**
 * 用户信息相关bean
 */
data class WorkRecordInfo(
        var corpLogo: String,
        var corpName: String,
        var end: Long,
        var start: Long)
