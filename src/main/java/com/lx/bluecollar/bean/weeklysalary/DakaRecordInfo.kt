/*
 * Holds onWork and offWork strings plus payDay, onBu and offBu flags.
 */
package com.lx.bluecollar.bean.weeklysalary

data class DakaRecordInfo(
        var payDay: Boolean,
        var onWork: String,
        var offWork: String,
        var onBu: Boolean,
        var offBu: Boolean)
