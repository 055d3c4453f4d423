// 代替高德地图 SDK 的 com.amap.api.maps.model.LatLng：一个经纬度点，可放进 Intent。
package com.amap.api.maps.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Values are kept exactly as given, whereas the SDK's LatLng clamps latitude and wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LatLng> {
        override fun createFromParcel(source: Parcel) = LatLng(source.readDouble(), source.readDouble())
        override fun newArray(size: Int) = arrayOfNulls<LatLng>(size)
    }
}
