/*
 * Shows a finished trip's figures and draws its route on an AMap MapView. onCreate forwards the
 * lifecycle to the map and requests the trip by the "id" extra. On success it stores the
 * OrderDetail for the cost-detail button and hands it to showDetail. The activity's own onResume,
 * onPause and onDestroy are forwarded to the map, which the MapView needs in order to render and
 * release its resources.
 */
package com.beldatia.bike.ui.mine

import android.graphics.Color
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.PolylineOptions
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.OrderDetail
import kotlinx.android.synthetic.main.activity_trip_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 行程详情："id" 为订单 id。显示车辆、时长、里程、花费，在地图上画出骑行路线；可看费用明细。
 */
class TripDetailActivity : TitleActivity() {

    /**
     * Null until the request succeeds, so the cost-detail button does nothing until then.
     */
    private var orderDetail: OrderDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_detail)
        setTitle("行程详情")
        mMapView.onCreate(savedInstanceState)
        action_cost_detail.setOnClickListener {
            orderDetail?.let { startActivity<TripCostDetailActivity>("data" to it) }
        }
        showLoading()
        HttpManager.getTripDetail(intent.getStringExtra("id")).subscribe(object : ResultDataSubscriber<OrderDetail>(this@TripDetailActivity) {
            override fun onSuccess(msg: String?, data: OrderDetail?) {
                if (data != null) {
                    orderDetail = data
                    showDetail(data)
                }
            }
        })
    }

    private fun showDetail(data: OrderDetail) {
        tv_bike_number.text = String.format("车辆编号:%s", data.carNum)
        tv_ride_time.text = String.format("骑行时间：%s分钟", data.travelTime)
        // travelDis is divided by 1000 and shown as kilometres with two decimals.
        tv_ride_mile.text = String.format("骑行距离：%.2f公里", data.travelDis!! / 1000)
        tv_calorie.text = String.format("消耗热量：%.1f大卡", data.calorie)
        tv_money.text = String.format("骑行花费：%.2f元", data.totalMoney)
        // Without a position list the text is still shown but no route is drawn; an empty list
        // likewise draws nothing.
        val points = data.positionList ?: return
        if (points.isNotEmpty()) {
            val line = PolylineOptions().width(dip(4).toFloat()).color(Color.GREEN)
            points.forEach { line.add(LatLng(it.lat, it.lon)) }
            mMapView.map.addPolyline(line)
            // The camera centres on the first point of the route at zoom 15.
            mMapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(points[0].lat, points[0].lon), 15f))
        }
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
}
