/*
 * Holds onWork and offWork strings; each has-check returns false when its string is empty.
 */
package com.lx.bluecollar.bean.weeklysalary

import android.text.TextUtils

data class DakaSettingInfo(
    var onWork: String,
    var offWork: String
) {
    fun hasOnWorkSetting() = !TextUtils.isEmpty(onWork)

    fun hasOffWorkSetting() = !TextUtils.isEmpty(offWork)
}
