package com.lx.bluecollar.bean.common

/**
 * 验证码实体
 * @param code 验证码
 */
data class CaptchaInfo(var code:String)
