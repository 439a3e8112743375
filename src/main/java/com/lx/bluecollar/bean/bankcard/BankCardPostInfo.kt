package com.lx.bluecollar.bean.bankcard

import android.os.Parcel
import android.os.Parcelable

/**
 * A card being bound, sent as the JSON body of addBankCard and verifyBankCard and passed between
 * the two bind steps as the "bank_card_post_info" extra. The fields follow BankCardInfo's order;
 * code is the SMS code, set on step two before verifying.
 */
data class BankCardPostInfo(
        var bankCode: String,
        var bankName: String,
        var id: String,
        var idCard: String,
        var name: String,
        var bankCard: String,
        var phone: String
) : Parcelable {

    var code: String = ""

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    ) {
        code = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankCode)
        parcel.writeString(bankName)
        parcel.writeString(id)
        parcel.writeString(idCard)
        parcel.writeString(name)
        parcel.writeString(bankCard)
        parcel.writeString(phone)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BankCardPostInfo> {
        override fun createFromParcel(parcel: Parcel): BankCardPostInfo {
            return BankCardPostInfo(parcel)
        }

        override fun newArray(size: Int): Array<BankCardPostInfo?> {
            return arrayOfNulls(size)
        }
    }
}
