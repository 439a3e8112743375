package com.lx.bluecollar.bean.user

/**
 * 用户-邀请 type
 */
data class InvitationInfo(
    var cps: String, var invited: Int, var rewards: String
    ,var success:Int
)
