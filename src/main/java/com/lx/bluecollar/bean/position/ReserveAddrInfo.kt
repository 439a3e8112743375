/*
 * Carries a reservation or work address between Android components through a Parcel. It holds
 * coordinates as strings, an optional distance and label, and a recommended flag. Fields are read
 * back in the order writeToParcel writes them.
 */
package com.lx.bluecollar.bean.position

import android.os.Parcel
import android.os.Parcelable

class ReserveAddrInfo(
        var address: String,//地址
        var distance: Double?,
        var distanceLabel: String?,
        var latitude: String,//纬度
        var longitude: String,//经度
        var name: String,//用工/预约名
        var recommended: Boolean//推荐
) : Parcelable {
    /**
     * Distance is read with readValue and a safe cast, so a stored null comes back as null rather
     * than failing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),//address
            parcel.readValue(Double::class.java.classLoader) as? Double,//distance
            parcel.readString(),//distanceLabel
            parcel.readString(),//latitude
            parcel.readString(),//longitude
            parcel.readString(),//name
            parcel.readByte() != 0.toByte()//recommended
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        // writeValue records a type tag with the value, which lets a null distance be written.
        parcel.writeValue(distance)
        parcel.writeString(distanceLabel)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(name)
        // The Boolean takes one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        parcel.writeByte(if (recommended) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReserveAddrInfo> {
        override fun createFromParcel(parcel: Parcel): ReserveAddrInfo {
            return ReserveAddrInfo(parcel)
        }

        override fun newArray(size: Int): Array<ReserveAddrInfo?> {
            return arrayOfNulls(size)
        }
    }
}
