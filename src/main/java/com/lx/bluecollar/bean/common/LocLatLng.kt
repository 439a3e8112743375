/*
 * Carries a named place and its coordinates across Android Parcel boundaries. The parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.lx.bluecollar.bean.common

import android.os.Parcel
import android.os.Parcelable

class LocLatLng(var name: String?, var address: String?, var lat: Double, var lng: Double): Parcelable {
    /**
     * Reads name, address, lat and lng in write order, so changing either order would shift values
     * on read-back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    /**
     * Zero means the contents hold no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
       return 0
    }

    /**
     * Android uses CREATOR to rebuild instances, and newArray returns an array of nulls of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<LocLatLng> {
        override fun createFromParcel(parcel: Parcel): LocLatLng {
            return LocLatLng(parcel)
        }

        override fun newArray(size: Int): Array<LocLatLng?> {
            return arrayOfNulls(size)
        }
    }
}
