package com.lx.bluecollar.bean.user

/**
 * 实名认证的响应结果实体
 */
data class RealNameIdentityInfo(
    var address: String,
    var birthday: String,
    var id_negative: String,
    var id_negative_path: String,
    var id_no: String,
    var id_period_of_validity_end: String,
    var id_period_of_validity_start: String,
    var id_positive: String,
    var id_positive_path: String,
    var issued_by: String,
    var name: String,
    var race: String,
    var sex: String
)
