/*
 * Holds one position search result as plain strings: name, fees for men and women, and a salary
 * range in yuan. The type field tells the kind of result, and only position results are defined
 * here.
 */
package com.lx.bluecollar.bean.position

data class PositionSearchSummaryRet(
        /**
         * 结果类型【1-岗位】
         */
        var type: String,

        /**
         * ID
         */
        var positionId: String,
        /**
         * 名称
         */
        var positionName: String,

        /**
         * 男生佣金
         */
        var userMaleFee: String,
        /**
         * 女生佣金
         */
        var userFemaleFee: String,

        /**
         * 低薪资　元
         */
        var minSalary: String,
        /**
         * 高薪资　元
         */
        var maxSalary: String

) {
    companion object {
        /**
         * Value of type that marks a result as a position.
         */
        const val RESULT_TYPE_POSITION = "1"
    }
}
