/*
 * Carries a position category's two icons, its id and its name between Android components through
 * a Parcel. The Parcel constructor reads the four strings back in the order writeToParcel writes
 * them, so both must change together.
 */
package com.lx.bluecollar.bean.position

import android.os.Parcel
import android.os.Parcelable

/**
 * 岗位分类实体
 */
class PositionTypeInfo(
        /** 岗位分类icon(点击) */
        var iconMiddle: String,
        /** 岗位分类icon(未点击) */
        var iconSmall: String,
        /** 岗位分类id */
        var id: String,
        /** 岗位分类名称 */
        var desc: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),//iconMiddle
            parcel.readString(),//iconSmall
            parcel.readString(),//id
            parcel.readString()//desc
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconMiddle)
        parcel.writeString(iconSmall)
        parcel.writeString(id)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator to rebuild instances from a Parcel, and it hands off to the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PositionTypeInfo> {
        override fun createFromParcel(parcel: Parcel): PositionTypeInfo {
            return PositionTypeInfo(parcel)
        }

        /**
         * Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<PositionTypeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
