/*
 * Holds one record whose position, amount and date fields are strings, while type is an Int meant
 * to match a companion constant.
 */
package com.lx.bluecollar.bean.weeklysalary

data class WageRecordInfo(
        var positionName: String,
        var amount: String,
        var end: String,
        var payDay: String,
        var payMonth: String,
        var start: String,
        var type: Int) {

    companion object {
        const val TYPE_ZX = 1
        const val TYPE_SALARY = 2
        const val TYPE_SUBSIDY = 3 // 补贴
    }
}
