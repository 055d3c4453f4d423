/*
 * Popup banner passed between screens as a Parcelable; writeToParcel and CREATOR must keep the
 * same field order (id, imgUrl, url).
 */
package com.beldatia.bike.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 首页弹出的广告
 */
data class Banner(val id: String?, val imgUrl: String?, val url: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(imgUrl)
        dest.writeString(url)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Banner> {
            // Reads back in the order writeToParcel wrote; reordering one side without the other
            // would swap the three strings.
            override fun createFromParcel(source: Parcel) = Banner(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<Banner>(size)
        }
    }
}
