/*
 * Holds one user's bank card and identity details as mutable strings. Serializable lets instances
 * pass through Java serialization, since every field is a String.
 */
package com.lx.bluecollar.bean.account

import java.io.Serializable

/**
 * Every field is a String, so cardType is compared as text, and data class equality compares all
 * eight fields.
 */
data class BankCardInfo (
        /**
         * 银行编号
         */
        var bankCode: String,

        /**
         * 银行名字
         */
        var bankName: String,

        /**
         * 银行id
         */
        var id: String,

        /**
         *身份证号
         */
        var idCard: String,

        /**
         *姓名
         */
        var name: String,

        /**
         * 银行卡号
         */
        var bankCard: String,

        /**
         * 手机号
         */
        var phone: String,

        /**
         * 是否信用卡
         */
        var cardType:String
) : Serializable
