/*
 * Carries the profile between screens as a Parcelable: the Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, each Boolean as one byte. A field added or moved
 * must therefore change in both places together, or every later field is read into the wrong slot.
 */
package com.lx.bluecollar.bean.user

import android.os.Parcel
import android.os.Parcelable

/**
 * The logged-in user's profile, passed between screens as the "user_info" extra.
 * realNameStatus 1 means the real-name identity is verified.
 */
data class UserInfo(
        var phone: String,
        var realNameStatus: Int,
        var realName: String,
        var idCard: String,
        var picture: String,
        var balance: String, //可提现余额
        var watches: Int, //关注数
        var reservations: Int, //预约数
        var isHasRewards: Boolean, //有可提现的入职奖励
        var isHasHourlyWage: Boolean //有可提现的工时费
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
    )

    /**
     * Any other status, 0 included, counts as not verified.
     */
    fun realNameIdentityDone(): Boolean {
        return realNameStatus == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        parcel.writeInt(realNameStatus)
        parcel.writeString(realName)
        parcel.writeString(idCard)
        parcel.writeString(picture)
        parcel.writeString(balance)
        parcel.writeInt(watches)
        parcel.writeInt(reservations)
        // One byte per Boolean: 1 for true, 0 for false; the reader takes any non-zero byte as
        // true.
        parcel.writeByte(if (isHasRewards) 1 else 0)
        parcel.writeByte(if (isHasHourlyWage) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
