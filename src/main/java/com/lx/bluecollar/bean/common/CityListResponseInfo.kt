/*
 * Carries the full city list and the hot city list as one Parcelable, writing each one as a typed
 * list of CityInfo.
 */
package com.lx.bluecollar.bean.common

import android.os.Parcel
import android.os.Parcelable

class CityListResponseInfo(var list:ArrayList<CityInfo>,var hotList:ArrayList<CityInfo> ):Parcelable{
    /**
     * Rebuilds list and then hotList with CityInfo.CREATOR, in the order writeToParcel writes
     * them, so reordering either side swaps the two lists.
     */
    constructor(source: Parcel) : this(
            source.createTypedArrayList(CityInfo.CREATOR),
            source.createTypedArrayList(CityInfo.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(list)
        writeTypedList(hotList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityListResponseInfo> = object : Parcelable.Creator<CityListResponseInfo> {
            override fun createFromParcel(source: Parcel): CityListResponseInfo = CityListResponseInfo(source)
            override fun newArray(size: Int): Array<CityListResponseInfo?> = arrayOfNulls(size)
        }
    }
}
