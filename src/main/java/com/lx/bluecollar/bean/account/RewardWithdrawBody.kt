package com.lx.bluecollar.bean.account

/**
 * Description: <提现body><br></br>
 */
data class RewardWithdrawBody (
    /**
     * 用户-银行卡id
     */
    var bankId: String,

    /**
     * 奖励id
     */
    var rewardId: String,

    /**
     * 用户手续费
     */
    var userFee: String
)
