package com.lx.bluecollar.bean.position

/**
 * 工单详情
 */

data class ApplyDetailInfo(var applyDate: Long, var position: JobDetailInfo)
