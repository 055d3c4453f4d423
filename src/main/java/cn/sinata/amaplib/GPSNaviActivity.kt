package cn.sinata.amaplib

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.beldatia.bike.R
import kotlinx.android.synthetic.main.activity_gps_navi.*
import org.jetbrains.anko.dip
import kotlin.math.log2

/**
 * 导航：从 "start" 到 "end"（LatLng）。地图上标出起点、终点和两点之间的连线，显示直线距离。
 */
class GPSNaviActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gps_navi)
        mMapView.onCreate(savedInstanceState)
        val start = intent.getParcelableExtra<LatLng>("start")!!
        val end = intent.getParcelableExtra<LatLng>("end")!!
        val distance = AMapUtils.calculateLineDistance(start, end)
        mMapView.map.apply {
            addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_navi_start)).position(start))
            addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_navi_end)).position(end))
            addPolyline(PolylineOptions().add(start).add(end).width(dip(4).toFloat()).color(Color.rgb(0x3f, 0x8e, 0xf7)))
            // 两点的中点居中，缩放到整条线大约占一个 256 像素的图块
            val zoom = log2(40075016.0 / maxOf(distance, 50f)).toFloat().coerceIn(3f, 18f)
            moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2), zoom))
        }
        tv_distance.text = if (distance >= 1000) String.format("距离 %.1f 公里", distance / 1000) else "距离 ${distance.toInt()} 米"
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }
}
