// 代替高德地图 SDK 的 com.amap.api.maps.MapView：一个空白的普通 View，带页面生命周期调用；
// 点一下交给 AMap 找被点中的标记。
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val map = AMap(this)

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() = map.clear()
    fun onSaveInstanceState(outState: Bundle?) {}
    fun onLowMemory() {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each ACTION_UP counts as a tap, even after dragging, and nothing pans or zooms as it
        // would in the SDK view.
        if (event.action == MotionEvent.ACTION_UP) {
            map.tap(event.x, event.y)
        }
        return true
    }
}
