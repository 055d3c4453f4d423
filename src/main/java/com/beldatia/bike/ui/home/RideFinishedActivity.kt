/*
 * Loads the order, splits the total into a red-packet part and a cash part, and settles it. If no
 * cash is due it uses redMoneyPay; otherwise it pays through Alipay via PayUtil, whose answer
 * comes back as a Message to handleMessage. Both paths end in onPaid.
 */
package com.beldatia.bike.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.OrderDetail
import com.beldatia.bike.model.PayInfo
import com.beldatia.bike.model.PayResult
import com.beldatia.bike.ui.mine.TripCostDetailActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.PayUtil
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_ride_finished.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 骑行结束："id" 为订单 id。显示本次花费，红包余额先抵扣，余下的用支付宝支付；
 * 付清后以 finishRide 返回。
 */
class RideFinishedActivity : TitleActivity(), Handler.Callback {

    private val orderId by lazy { intent.getStringExtra("id") }
    /**
     * Created during construction on the main thread, so the Alipay result is handled on the UI
     * thread through handleMessage.
     */
    private val handler = Handler(this)
    /**
     * Null until the trip detail loads; the pay and cost-detail buttons do nothing before then.
     */
    private var orderDetail: OrderDetail? = null
    private var redMoney = 0.0
    private var payMoney = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_finished)
        setTitle("骑行结束")
        action_pay.setOnClickListener {
            if (orderDetail != null) pay()
        }
        action_cost_detail.setOnClickListener {
            orderDetail?.let { startActivity<TripCostDetailActivity>("data" to it) }
        }
        showLoading()
        HttpManager.getTripDetail(orderId).subscribe(object : ResultDataSubscriber<OrderDetail>(this@RideFinishedActivity) {
            override fun onSuccess(msg: String?, data: OrderDetail?) {
                if (data != null) {
                    orderDetail = data
                    // Red money is capped at the total: with a balance of 5 and a total of 3.5,
                    // red is 3.5 and pay is 0; with a balance of 2, red is 2 and pay is 1.5.
                    redMoney = Math.min(data.balance!!, data.totalMoney!!)
                    payMoney = data.totalMoney!! - redMoney
                    tv_money.text = String.format("%.2f元", data.totalMoney)
                    tv_ride_time.text = String.format("骑行时间：%s分钟", data.travelTime)
                    tv_red_money.text = String.format("红包抵扣：%.2f元", redMoney)
                    tv_pay_money.text = String.format("还需支付：%.2f元", payMoney)
                }
            }
        })
    }

    private fun pay() {
        showLoading()
        // Nothing left to pay in cash, so the red packet alone settles the order.
        if (payMoney <= 0) {
            HttpManager.redMoneyPay(orderId, redMoney).subscribe(object : ResultDataSubscriber<JsonObject>(this@RideFinishedActivity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    toast(msg ?: "")
                    onPaid()
                }
            })
        } else {
            val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
            // Requests Alipay parameters for payMoney after redMoney, then passes orderInfo to
            // PayUtil together with handler for the reply.
            HttpManager.getPayInfo(userId, 1, redMoney, orderDetail!!.orderNum, payMoney, 2)
                    .subscribe(object : ResultDataSubscriber<PayInfo>(this@RideFinishedActivity) {
                        override fun onSuccess(msg: String?, data: PayInfo?) {
                            if (data != null) PayUtil.aliPay(this@RideFinishedActivity, data.orderInfo, handler)
                        }
                    })
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == PayUtil.SDK_PAY_FLAG) {
            // The raw Alipay string is parsed into its resultStatus field.
            val resultStatus = PayResult(msg.obj as String).resultStatus
            when {
                TextUtils.equals(resultStatus, "9000") -> {
                    toast("支付成功")
                    onPaid()
                }
                // 8000 means still processing: no result is set and the user stays on the page.
                TextUtils.equals(resultStatus, "8000") -> toast("支付结果确认中")
                else -> toast("支付失败")
            }
        }
        // Every message is reported as handled, including those with a different what.
        return true
    }

    private fun onPaid() {
        // finishRide as the result code tells the caller the order is settled.
        setResult(AppConstants.RequestCodes.finishRide)
        finish()
    }
}
