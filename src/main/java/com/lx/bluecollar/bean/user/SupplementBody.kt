package com.lx.bluecollar.bean.user

/**
 * 补填资料请求的请求体实体
 */
data class SupplementBody(
    var idCard: String,
    var mobile: String,
    var name: String,
    var sex: String,
    var token: String
)
