/*
 * Shows one booking's detail and lets the user cancel or delete it. onCreate wires the action
 * button and requests the detail with the app's current lat/lng. refreshUI fills the text views
 * and passes the server state to setState, which records it in the state field and relabels the
 * button. The button's click reads that field to choose between cancelBooking and deleteBooking.
 * Both report RESULT_OK so the caller can react; cancel keeps the screen open, while delete closes
 * it.
 */
package com.beldatia.bike.ui.mine

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.formatTime
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optLong
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.ConfirmDialog
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_booking_detail.*
import org.jetbrains.anko.toast

/**
 * 预约详情：按当前位置取订单详情；待骑行可取消预约，其余可删除记录，改动后返回 RESULT_OK。
 */
class BookingDetailActivity : TitleActivity() {

    private val id by lazy { intent.getStringExtra("id") }
    /**
     * Last known booking state. It stays -1 until the detail has loaded, so a tap on the action
     * button before then does nothing.
     */
    private var state = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_detail)
        setTitle("预约详情")
        actionView.setOnClickListener {
            // State 1 (待骑行) offers cancellation. Every other loaded value, whether 已骑行, 已取消 or
            // anything else, offers deletion.
            if (state == 1) {
                val dialog = ConfirmDialog("取消预约不会退还预约保证金，\n您确定要取消本次预约?")
                dialog.show(supportFragmentManager, "tip")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    cancelBooking()
                }
            } else if (state != -1) {
                val dialog = ConfirmDialog("删除后不可恢复，您确定要删除该预约记录吗?")
                dialog.show(supportFragmentManager, "tip")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    deleteBooking()
                }
            }
        }
        showLoading()
        // The request carries LQApplication.lat/lng, and the km value shown as 距我…km comes back in
        // the same response.
        HttpManager.getMyBookingDetail(id, LQApplication.lat, LQApplication.lng)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@BookingDetailActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let { refreshUI(it) }
                    }
                })
    }

    private fun refreshUI(data: JsonObject) {
        tv_title.text = data.optString("name")
        tv_content.text = data.optString("address")
        tv_distance.text = "距我%skm".format(data.optString("km"))
        tv_order_number.text = "订单编号　　%s".format(data.optString("ordernum"))
        tv_booking_time.text = "预约时间　　%s".format(data.optLong("addtime").formatTime())
        tv_booking_price.text = "预约%s辆车　　¥%.2f".format(data.optInt("num"), data.optDouble("bond"))
        setState(data.optInt("state"))
    }

    private fun setState(state: Int) {
        this.state = state
        // Any state other than 1 or 2 displays 已取消.
        tv_state.text = when (state) {
            1 -> "待骑行"
            2 -> "已骑行"
            else -> "已取消"
        }
        actionView.text = if (state == 1) "取消预约" else "删除记录"
    }

    private fun cancelBooking() {
        showLoading()
        HttpManager.cancelMyBooking(id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@BookingDetailActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        // State 3 falls into the 已取消 branch and turns the button into 删除记录, so the
                        // same screen can then delete the record without reloading.
                        setState(3)
                        setResult(Activity.RESULT_OK)
                    }
                })
    }

    private fun deleteBooking() {
        showLoading()
        HttpManager.deleteMyBooking(id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@BookingDetailActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }
}
