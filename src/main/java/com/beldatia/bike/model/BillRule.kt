/*
 * Billing rule passed between screens as a Parcelable; param is kept as raw JSON text and is not
 * parsed here.
 */
package com.beldatia.bike.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 计费规则。type：1 按小时，2 半日，3 全天；param 为 JSON 文字（money、time1..time4）
 */
data class BillRule(val id: String?, val type: Int, val param: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(type)
        dest.writeString(param)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BillRule> {
            // Must read string, int, string in the same order writeToParcel writes them, or id,
            // type and param end up in the wrong fields.
            override fun createFromParcel(source: Parcel) = BillRule(source.readString(), source.readInt(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<BillRule>(size)
        }
    }
}
