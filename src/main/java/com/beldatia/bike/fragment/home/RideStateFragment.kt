/*
 * Drives the in-ride screen from its arguments and wires pause/resume, ring, replace, rescue and
 * end actions to HttpManager calls. It also starts a location upload timer, which onDestroyView
 * disposes. The state field tracks paused (2) or riding (1) and changes only after a pause or
 * resume call succeeds. Without an order, nothing is set up beyond the ride-status request to
 * MainActivity.
 */
package com.beldatia.bike.fragment.home

import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.ioToMain
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.model.RideOrder
import com.beldatia.bike.ui.home.MainActivity
import com.beldatia.bike.ui.home.RideFinishedActivity
import com.beldatia.bike.ui.other.RideRescueActivity
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_ride_state.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast
import java.util.concurrent.TimeUnit

/**
 * 骑行中：参数 "data" 骑行订单，"id" 订单 id，"type" 订单状态（1 骑行中，2 暂停）。
 * 显示车辆、时长、花费；暂停 / 继续、响铃、换车、救援，每 30 秒上传位置；结束行程后打开骑行结束页。
 * 没有参数时（刚开锁）先向首页要骑行状态，首页再带着订单换回本页。
 */
class RideStateFragment : BaseFragment() {

    /**
     * Both lazy values read arguments once; a missing or non-RideOrder "data" yields null.
     */
    private val order by lazy { arguments?.getSerializable("data") as? RideOrder }
    private val orderId by lazy { arguments?.getString("id") }
    private var state = 1
    private var upload: Disposable? = null

    override fun contentViewId(): Int = R.layout.fragment_ride_state

    override fun onFirstVisibleToUser() {
        val order = order
        // Returning early skips the listeners and the upload timer, so this instance sends no
        // locations.
        if (order == null) {
            (activity as? MainActivity)?.refreshRideStatus()
            return
        }
        // Arguments is non-null here because the order came from it; any type other than 2
        // displays as riding.
        state = arguments.getInt("type", 1)
        tv_bike_number.text = String.format("车辆编号:%s", order.carNum)
        tv_ride_time.text = String.format("骑行时间：%s分钟", order.travelTime)
        tv_ride_money.text = String.format("骑行花费：%.2f元", order.totalMoney)
        showState()
        action_pause.setOnClickListener {
            showLoading()
            // The current state picks the call: paused (2) resumes, and anything else pauses.
            val call = if (state == 2) HttpManager.restartRide(orderId) else HttpManager.pauseRide(orderId)
            call.subscribe(object : ResultDataSubscriber<JsonObject>(this@RideStateFragment) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    // For example, from 1 a successful pause sets 2 and the button then reads
                    // 继续用车; the flip happens only inside onSuccess.
                    state = if (state == 2) 1 else 2
                    showState()
                }
            })
        }
        action_ring.setOnClickListener {
            HttpManager.bikeRing(order.carNum).subscribe(object : ResultDataSubscriber<JsonObject>(this@RideStateFragment) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    toast(msg ?: "")
                }
            })
        }
        action_replace.setOnClickListener {
            replaceBike()
        }
        action_rescue.setOnClickListener {
            startActivity<RideRescueActivity>("orderNum" to order.ordernum)
        }
        action_end.setOnClickListener {
            showLoading()
            HttpManager.stopTrip(orderId, null, LQApplication.lat, LQApplication.lng)
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this@RideStateFragment) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            // Started through the activity, so the result for request code 0 goes
                            // to the host activity rather than to this fragment.
                            activity?.startActivityForResult<RideFinishedActivity>(0, "id" to orderId)
                        }
                    })
        }
        // Interval waits a full 30 s before the first tick, and each tick sends the latest global
        // coordinates. The empty handlers mean an upload's result or error is not acted on.
        upload = Flowable.interval(30, TimeUnit.SECONDS).ioToMain().subscribe {
            HttpManager.uploadLocation(orderId, LQApplication.lat, LQApplication.lng).subscribe({}, {})
        }
    }

    private fun showState() {
        tv_state.text = if (state == 2) "已暂停" else "骑行中"
        action_pause.text = if (state == 2) "继续用车" else "暂停用车"
    }

    // 每单换车次数有限：还有次数才换
    private fun replaceBike() {
        // Checks the remaining replace count first and calls replaceBike only when num is above
        // zero; a null data object also stops here.
        HttpManager.getReplaceCount(orderId, 1).subscribe(object : ResultDataSubscriber<JsonObject>(this@RideStateFragment) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                if (data == null || data.optInt("num") <= 0) {
                    toast("换车次数已用完")
                    return
                }
                HttpManager.replaceBike(orderId, 1).subscribe(object : ResultDataSubscriber<JsonObject>(this@RideStateFragment) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                    }
                })
            }
        })
    }

    override fun onDestroyView() {
        // Stops the periodic uploads once the view is gone; upload is still null if the early
        // return was taken.
        upload?.dispose()
        super.onDestroyView()
    }
}
