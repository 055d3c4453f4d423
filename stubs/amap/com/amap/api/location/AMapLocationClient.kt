// 代替高德定位 SDK（com.amap.api.location）：没有定位设备，位置取自系统属性 amap.location（"纬度,经度"），
// 没设时用应用地图的默认中心；地址取数据文件里离它最近的地点。
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.maps.model.LatLng
import com.amap.api.services.help.nearestPlace

/** 设置里的位置 */
internal fun settingPosition(): Pair<Double, Double> {
    val parts = System.getProperty("amap.location", "25.596302,100.256641").split(",")
    return parts[0].trim().toDouble() to parts[1].trim().toDouble()
}

class AMapLocation internal constructor(val latitude: Double, val longitude: Double, val address: String) {
    /**
     * Error code and info are fixed, so every result reads as a success; the real SDK sets a
     * nonzero code when locating fails.
     */
    val errorCode = 0
    val errorInfo = "success"
}

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var isNeedAddress = true
    var isOnceLocation = false
    var locationMode = AMapLocationMode.Hight_Accuracy
}

class AMapLocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private val locate = object : Runnable {
        override fun run() {
            // 先排好下一次（每 2 秒），监听器里的 stopLocation 才能取消它
            if (!option.isOnceLocation) handler.postDelayed(this, 2000)
            val (lat, lng) = settingPosition()
            val address = if (option.isNeedAddress) nearestPlace(LatLng(lat, lng))?.run { district + name } ?: "" else ""
            listener?.onLocationChanged(AMapLocation(lat, lng, address))
        }
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** 定位结果在主线程上送给监听器；连续定位直到 stopLocation */
    fun startLocation() {
        handler.removeCallbacks(locate)
        handler.post(locate)
    }

    fun stopLocation() = handler.removeCallbacks(locate)

    fun onDestroy() {
        stopLocation()
        listener = null
    }
}
