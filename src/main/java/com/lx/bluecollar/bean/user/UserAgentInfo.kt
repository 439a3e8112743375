/*
 * Lets Android pass an agent's contact details between components: writeToParcel flattens the six
 * fields in declaration order, and CREATOR rebuilds an instance through the Parcel constructor,
 * which reads them back in that order.
 */
package com.lx.bluecollar.bean.user

import android.os.Parcel
import android.os.Parcelable

/**
 * 用户代理信息实体类
 * @property avatar 代理头像
 * @property name 代理姓名
 * @property phone 代理电话
 * @property qq QQ号码
 * @property startDate 开始代理的时间
 * @property wechat 微信号
 */
data class UserAgentInfo(var avatar: String, var name: String, var phone: String, var qq: String, var startDate: Long, var wechat: String) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order; a null string read from the parcel throws at !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readLong(), parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(qq)
        parcel.writeLong(startDate)
        parcel.writeString(wechat)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable contract looks up a static field named CREATOR to unparcel instances.
     */
    companion object CREATOR : Parcelable.Creator<UserAgentInfo> {
        override fun createFromParcel(parcel: Parcel): UserAgentInfo {
            return UserAgentInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserAgentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
