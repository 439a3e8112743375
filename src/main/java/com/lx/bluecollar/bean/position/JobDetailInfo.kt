/*
 * Holds the details of one job position as a data class whose fields are all mutable, covering
 * salary range, company, return conditions, tags, images and status. isActive derives a flag from
 * status, and the companion keeps two integer constants named for returnConditionType values.
 */
package com.lx.bluecollar.bean.position

import com.lx.bluecollar.bean.common.TagInfo

/**
 * As a data class, copy is shallow: tags, images and the other lists are shared with the original,
 * so changing them in a copy changes both.
 */
data class JobDetailInfo(
    var address: String,
    var applyCount: Int,
    var province: String,
    var city: String,
    var companyLogo: String,
    var companyShortName: String,
    var companyName: String,
    var content: String,
    var corpInfo: String,
    var district: String,
    var entryAward: String,
    var entryCount: String,
    var headCount: String,
    var id: String,
    var interviewRequirement: String,
    var maxSalary: Int,
    var minSalary: Int,
    var positionName: String,
    var requirement: String,
    var returnConditions: String,
    var tags: ArrayList<TagInfo>,
    var userFemaleFee: String,
    var userMaleFee: String,
    var workTime: String,
    var notice: String,
    var salaryDesc: String,
    var images: ArrayList<String>,
    var status: Int,
    var returnConditionType: Int,
    var shisuDesc: String,
    var staffSize: String,
    var flags: List<String>,
    var zx: Boolean,
    var hourlyWage: String, //时薪
    var productType: List<PositionTypeInfo>,
    var returnConditionTypeDesc1: String,
    var returnConditionTypeDesc2: String,
    var returnStages: ArrayList<String>,
    var assure: Boolean, //是否是承诺岗位
    var assureDesc: String,
    var assureDescFull: String,
    var zxDesc:String, //职位标识描述
    var subsidy:String?,//补贴
) {

    /**
     * True only when status equals 1; any other value, including 0, counts as inactive.
     */
    fun isActive(): Boolean {
        return 1 == status
    }
    companion object {
        val RETURN_CONDITION_TYPE_ATTENDANCE = 0
        /**
         * A var with a private setter, so outside code can read 1 but only the companion can
         * change it.
         */
        var RETURN_CONDITION_TYPE_INSERVICE = 1
            private set
    }
}
