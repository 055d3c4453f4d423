// 代替高德地图 SDK 的 com.amap.api.maps.AMap（及 UiSettings、Projection）：不画地图，只保存给它的
// 标记、折线、镜头和监听器，镜头变化、定位、点中标记时通知监听器。
package com.amap.api.maps

import android.graphics.Point
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.amap.api.location.settingPosition
import com.amap.api.maps.model.*
import kotlin.math.*

class AMap internal constructor(private val view: MapView) {

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location?)
    }

    interface CancelableCallback {
        fun onFinish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val markers = ArrayList<Marker>()
    private val polylines = ArrayList<Polyline>()
    private var cameraChangeListener: OnCameraChangeListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var myLocationListener: OnMyLocationChangeListener? = null
    private var gestureListener: AMapGestureListener? = null
    private var centerPoint: Point? = null
    /** 定位蓝点的朝向 */
    private var rotateAngle = 0f

    var cameraPosition = CameraPosition(LatLng(39.908692, 116.397477), 10f, 0f)
        private set
    var myLocationStyle = MyLocationStyle()
    val uiSettings = UiSettings()
    val projection = Projection()
    // Unlike the SDK, which lists only the markers on the current screen, this copies every added
    // marker, whether visible or not.
    val mapScreenMarkers: List<Marker> get() = ArrayList(markers)

    /** 打开后把定位（设置里的位置）报给 OnMyLocationChangeListener */
    var isMyLocationEnabled = false
        set(value) {
            field = value
            reportMyLocation()
        }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraChangeListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener) {
        markerClickListener = listener
    }

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener) {
        myLocationListener = listener
        reportMyLocation()
    }

    fun setAMapGestureListener(listener: AMapGestureListener) {
        gestureListener = listener
    }

    fun setMyLocationRotateAngle(angle: Float) {
        rotateAngle = angle
    }

    /** 地图中心点放在屏幕的这个像素上 */
    fun setPointToCenter(x: Int, y: Int) {
        centerPoint = Point(x, y)
    }

    fun addMarker(options: MarkerOptions) = Marker(this, options).also { markers.add(it) }

    fun addPolyline(options: PolylineOptions) = Polyline(this, options).also { polylines.add(it) }

    internal fun remove(marker: Marker) = markers.remove(marker)

    internal fun remove(polyline: Polyline) = polylines.remove(polyline)

    fun clear() {
        markers.clear()
        polylines.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom, cameraPosition.bearing)
        cameraChangeListener?.onCameraChange(cameraPosition)
        cameraChangeListener?.onCameraChangeFinish(cameraPosition)
        gestureListener?.onMapStable()
    }

    /** 动画在主线程上结束：移动镜头后回调 */
    fun animateCamera(update: CameraUpdate, duration: Long, callback: CancelableCallback?) {
        handler.post {
            moveCamera(update)
            callback?.onFinish()
        }
    }

    // Sends one fix from settingPosition per call, on the next main-loop turn, and does not repeat
    // it every MyLocationStyle interval as the SDK does.
    private fun reportMyLocation() {
        if (!isMyLocationEnabled || myLocationListener == null) return
        val (lat, lng) = settingPosition()
        handler.post {
            myLocationListener?.onMyLocationChange(Location("amap").apply {
                latitude = lat
                longitude = lng
            })
        }
    }

    /** 在屏幕 (x, y) 点了一下：通知手势监听，点中（24dp 内）最上面的标记时通知标记监听 */
    internal fun tap(x: Float, y: Float) {
        gestureListener?.onSingleTap(x, y)
        val radius = 24 * view.resources.displayMetrics.density
        val hit = markers.sortedByDescending { it.zIndex }.firstOrNull {
            val p = projection.toScreenLocation(it.position)
            hypot(p.x - x, p.y - y) <= radius
        }
        // The result of onMarkerClick is ignored, so returning false starts none of the SDK's
        // default handling, such as showing the info window.
        if (hit != null) markerClickListener?.onMarkerClick(hit)
    }

    /** 墨卡托投影：经纬度和屏幕像素互换，以镜头中心对准 setPointToCenter 的点（默认视图中心） */
    inner class Projection {
        private fun scale() = 256.0 * 2.0.pow(cameraPosition.zoom.toDouble())

        private fun worldX(lng: Double) = (lng + 180) / 360 * scale()

        private fun worldY(lat: Double): Double {
            val s = sin(Math.toRadians(lat)).coerceIn(-0.9999, 0.9999)
            return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * scale()
        }

        private fun center() = centerPoint ?: Point(view.width / 2, view.height / 2)

        fun toScreenLocation(latLng: LatLng): Point {
            val target = cameraPosition.target
            val c = center()
            return Point((c.x + worldX(latLng.longitude) - worldX(target.longitude)).roundToInt(),
                    (c.y + worldY(latLng.latitude) - worldY(target.latitude)).roundToInt())
        }

        fun fromScreenLocation(point: Point): LatLng {
            val target = cameraPosition.target
            val c = center()
            val x = worldX(target.longitude) + point.x - c.x
            val y = worldY(target.latitude) + point.y - c.y
            val n = PI - 2 * PI * y / scale()
            return LatLng(Math.toDegrees(atan(sinh(n))), x / scale() * 360 - 180)
        }
    }
}

/** 地图控件开关：替身没有这些控件，只记下设置 */
class UiSettings {
    var isMyLocationButtonEnabled = true
    var isZoomInByScreenCenter = false
    var isZoomControlsEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
}

/** 镜头要移到的中心点和缩放级别 */
class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(target, zoom)
}

object AMapUtils {
    private const val EARTH_RADIUS = 6371008.8

    /** 两点之间的大圆距离，米 */
    fun calculateLineDistance(start: LatLng, end: LatLng): Float {
        val lat1 = Math.toRadians(start.latitude)
        val lat2 = Math.toRadians(end.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(end.longitude - start.longitude)
        val a = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLng / 2).pow(2)
        return (2 * EARTH_RADIUS * asin(sqrt(a))).toFloat()
    }
}
