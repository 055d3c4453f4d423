// 代替高德地图 SDK 的覆盖物：CameraPosition、Marker/MarkerOptions、Polyline/PolylineOptions、
// BitmapDescriptor/BitmapDescriptorFactory、MyLocationStyle、AMapGestureListener。
// 地图替身 AMap 只保存它们，不画出来。
package com.amap.api.maps.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.amap.api.maps.AMap

/** 镜头：中心点、缩放级别、旋转角 */
class CameraPosition(val target: LatLng, val zoom: Float, val bearing: Float)

/** 图标：来自资源或来自一个画好的 View */
class BitmapDescriptor internal constructor(internal val resourceId: Int, internal val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    /**
     * Only the id is kept and no bitmap is decoded, whereas the SDK's fromResource loads the
     * image.
     */
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId, null)

    /** 把 View 量好、排好，画成一张图 */
    fun fromView(view: View): BitmapDescriptor {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(maxOf(1, view.measuredWidth), maxOf(1, view.measuredHeight), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDescriptor(0, bitmap)
    }
}

class MarkerOptions {
    internal var icon: BitmapDescriptor? = null
    internal var position: LatLng? = null

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
    fun position(position: LatLng) = apply { this.position = position }
}

class Marker internal constructor(private val map: AMap, options: MarkerOptions) {
    internal val icon = options.icon
    var `object`: Any? = null
    var position: LatLng = options.position ?: map.cameraPosition.target
    var zIndex = 0f

    fun remove() = map.remove(this)

    /** 放到所有标记的最上面 */
    fun setToTop() {
        zIndex = (map.mapScreenMarkers.filter { it !== this }.maxOfOrNull { it.zIndex } ?: zIndex) + 1
    }
}

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var width = 10f
    internal var color = 0
    internal var dotted = false

    fun add(point: LatLng) = apply { points.add(point) }
    fun width(width: Float) = apply { this.width = width }
    fun color(color: Int) = apply { this.color = color }
    fun setDottedLine(dotted: Boolean) = apply { this.dotted = dotted }
}

class Polyline internal constructor(private val map: AMap, internal val options: PolylineOptions) {
    fun remove() = map.remove(this)
}

/** 定位蓝点的样式 */
class MyLocationStyle {
    internal var strokeColor = 0
    internal var radiusFillColor = 0
    internal var interval = 1000L
    internal var anchorU = 0.5f
    internal var anchorV = 0.5f
    internal var type = 0
    internal var icon: BitmapDescriptor? = null

    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun radiusFillColor(color: Int) = apply { radiusFillColor = color }
    fun interval(interval: Long) = apply { this.interval = interval }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun myLocationType(type: Int) = apply { this.type = type }
    fun myLocationIcon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

/** 地图手势回调，坐标是屏幕像素 */
interface AMapGestureListener {
    fun onDown(x: Float, y: Float)
    fun onFling(velocityX: Float, velocityY: Float)
    fun onSingleTap(x: Float, y: Float)
    fun onScroll(distanceX: Float, distanceY: Float)
    fun onLongPress(x: Float, y: Float)
    fun onDoubleTap(x: Float, y: Float)
    fun onUp(x: Float, y: Float)
    fun onMapStable()
}
