// 代替高德搜索 SDK 的输入提示（com.amap.api.services.help）：Inputtips、InputtipsQuery、Tip。
// 没有搜索服务，从同目录的小数据文件 inputtips.json 里找名称含关键字的地点。
package com.amap.api.services.help

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson

class Tip(val name: String, val district: String, internal val latitude: Double, internal val longitude: Double) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(district)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Tip> {
        override fun createFromParcel(source: Parcel) =
                Tip(source.readString() ?: "", source.readString() ?: "", source.readDouble(), source.readDouble())

        override fun newArray(size: Int) = arrayOfNulls<Tip>(size)
    }
}

/** city 为 "全国" 或空时不限城市 */
class InputtipsQuery(internal val keyword: String, internal val city: String)

private val places: List<Tip> by lazy {
    Tip::class.java.getResourceAsStream("inputtips.json")!!.reader(Charsets.UTF_8).use {
        Gson().fromJson(it, Array<Tip>::class.java).toList()
    }
}

/** 数据文件里离这个点最近的地点 */
internal fun nearestPlace(point: LatLng) =
        places.minByOrNull { AMapUtils.calculateLineDistance(point, LatLng(it.latitude, it.longitude)) }

/**
 * The context is ignored here, whereas the SDK needs it to reach the search service.
 */
class Inputtips(context: Context, private val query: InputtipsQuery) {

    /** 同步查询：名称含关键字（不分大小写）、在所查城市里的地点 */
    fun requestInputtips(): List<Tip>? {
        val keyword = query.keyword.trim()
        if (keyword.isEmpty()) return emptyList()
        return places.filter {
            it.name.contains(keyword, true) && (query.city.isEmpty() || query.city == "全国" || it.district.contains(query.city))
        }
    }
}
