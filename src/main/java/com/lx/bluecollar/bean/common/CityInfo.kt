/*
 * Holds one city and passes it between Android components as a Parcelable, writing its four fields
 * in a fixed order that the Parcel constructor reads back.
 */
package com.lx.bluecollar.bean.common

import android.os.Parcel
import android.os.Parcelable

data class CityInfo(var id:Int,var index:String,var name:String,var cityShort:String) :Parcelable{
    /**
     * Reads id, index, name and cityShort in the same order writeToParcel writes them, so changing
     * one side alone misaligns the later fields.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(index ?: "")
        writeString(name)
        writeString(cityShort)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityInfo> = object : Parcelable.Creator<CityInfo> {
            override fun createFromParcel(source: Parcel): CityInfo = CityInfo(source)
            override fun newArray(size: Int): Array<CityInfo?> = arrayOfNulls(size)
        }
    }
}
