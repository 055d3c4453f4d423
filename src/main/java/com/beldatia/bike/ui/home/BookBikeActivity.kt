/*
 * Lets a user reserve bikes at a pile. It loads the reservation limit, deposit per bike and
 * red-envelope amount from the server, then recomputes the amount due whenever the count or the
 * red-envelope toggle changes. Paying submits an order: if the server's price is zero the success
 * screen opens at once; otherwise pay info is fetched and handed to Alipay (payType 1) or WeChat
 * (payType 2). Alipay results come back through handleMessage, which posts a PayAction on RxBus,
 * and the RxBus subscriber then opens the success screen with orderId, so submitOrder must set
 * orderId before that event arrives.
 */
package com.beldatia.bike.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.Logger
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rx.RxBus
import cn.sinata.xldutils_kotlin.rx.RxSubscriber
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optJsonObj
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.R.id.action_pay
import com.beldatia.bike.R.id.payView
import com.beldatia.bike.R.id.tv_all
import com.beldatia.bike.R.id.tv_book_count
import com.beldatia.bike.R.id.tv_book_price
import com.beldatia.bike.R.id.tv_coupons
import com.beldatia.bike.R.id.tv_price
import com.beldatia.bike.R.id.tv_tips
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.SelectNumberDialog
import com.beldatia.bike.model.PayAction
import com.beldatia.bike.model.PayInfo
import com.beldatia.bike.model.PayResult
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.PayUtil
import com.beldatia.bike.views.PayView
import java.io.Serializable
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BookBikeActivity : TitleActivity(), Handler.Callback {
    /**
     * Pile id sent to every booking request; the serialized pile under "data" is only forwarded
     * unchanged to BookBikeSuccessActivity.
     */
    private val pileId by lazy { intent.getStringExtra("id") }
    private val pile by lazy { intent.getSerializableExtra("data") }
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    /**
     * Created on first use with this activity as its callback, so the Handler passed to
     * PayUtil.aliPay delivers results to handleMessage.
     */
    private val handler by lazy { Handler(this) }

    //最大预约数量
    private var maxCount = 5
    /**
     * Starts at 1 and changes only through the number dialog, which offers values up to maxCount.
     */
    private var bookCount = 1
    //单车预约保证金
    private var bikePrice = 0.0
    //红包金额
    private var redMoney = 0.0
    //实际支付金额
    private var payMoney = 0.0
    //支付方式
    private var payType = 2

    /**
     * Stays empty until submitOrder succeeds; both routes to the success screen pass it as "id".
     */
    private var orderId="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_bike)
        setTitle("预约用车")

        // The dialog is built with the current maxCount, so it reflects the limit from
        // loadBookingInfo only if that request has already finished.
        findViewById<TextView>(tv_book_count).setOnClickListener {
            val dialog = SelectNumberDialog(maxCount)
            dialog.show(supportFragmentManager, "number")
            dialog.setOnNumberSelectListener {
                bookCount = it.toInt()
                findViewById<TextView>(tv_book_count).text = String.format("%s辆(最多可预约%s辆)", bookCount, maxCount)

                setMoneyUI()
            }
        }

        // The selected state of tv_coupons is the red-envelope switch; setMoneyUI and submitOrder
        // both read it.
        findViewById<TextView>(tv_coupons).setOnClickListener {
            it.isSelected = !it.isSelected
            setMoneyUI()
        }
        findViewById<PayView>(payView).setOnPayClickListener {
            payType = it
        }

        findViewById<TextView>(action_pay).setOnClickListener {
            // A missing pay method blocks only when something is due; an order fully covered by
            // the red envelope skips all pay-method checks.
            if (payType == -1&&payMoney>0) {
                toast("请选择支付方式！")
            } else {
                if (payMoney > 0) {
                    if (payType == 1 && !PayUtil.checkAliPayState(this@BookBikeActivity)) {
                        toast("请先安装支付宝或使用其他支付方式！")
                        return@setOnClickListener
                    } else if (payType == 2) {
                        PayUtil.initWeChatPay(this@BookBikeActivity,"YOUR_WECHAT_APP_ID")
                        if (!PayUtil.checkSupportWeChat(this@BookBikeActivity)) {
                            toast("请先安装微信或使用其他支付方式！")
                            return@setOnClickListener
                        }
                    }
                }

                // The agreement check runs after the pay-method checks, so the user sees the
                // install message first.
                if (!findViewById<PayView>(payView).isAgreed()) {
                    toast("请先阅读并同意示例公司支付声明！")
                } else {
                    showLoading()
                    submitOrder()
                }
            }

        }

        // Fires after a successful payment and opens the success screen with the orderId saved by
        // submitOrder.
        RxBus.get().toFlowable(PayAction::class.java).subscribe(object : RxSubscriber<PayAction>(this) {
            override fun onNext(t: PayAction) {
                Logger.log(this,"-------" + t.content)
                startActivity<BookBikeSuccessActivity>("id" to orderId, "data" to pile)
                finish()
            }
        })

        loadBookingInfo()
    }

    private fun loadBookingInfo() {
        HttpManager.getBookingBikeInfo(pileId, userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@BookBikeActivity) {
            override fun onSuccess(code: String?, t: JsonObject?) {
                t?.let {
                    val sysParam = it.optJsonObj("sysparam")
                    // The limit is the smaller of the system cap (5 if absent) and the pile's own
                    // count; for example, a cap of 5 and a pile count of 2 give maxCount 2.
                    val systemMax = sysParam.optInt("carNum", 5)
                    val pileMax = it.optInt("carNum")
                    maxCount = Math.min(systemMax, pileMax)
                    val startTime = sysParam.optString("startTime")
                    val endTime = sysParam.optString("endTime")


                    bikePrice = sysParam.optDouble("money")

                    findViewById<TextView>(tv_book_count).text = String.format("%s辆(最多可预约%s辆)", bookCount, maxCount)
                    // With no bikes available the screen closes instead of showing prices.
                    if (maxCount < 1) {
                        toast("当前桩点没有可预约车辆了!")
                        onBackPressed()
                    } else {
                        findViewById<TextView>(tv_tips).text = String.format("预约说明\n" +
                                "每天%s点后可进行车辆预约,预约后请在第二天%s点前到对应取车点取车,成功取车后押金自动原路退还。" +
                                "超过%s点后预约自动取消，提前和超时取消均不退还预约保证金！", startTime, endTime, endTime)
                        redMoney = it.optDouble("redMoney")

                        findViewById<TextView>(tv_book_price).text = String.format("预约保证金　¥%.2f", bikePrice)
                        findViewById<TextView>(tv_coupons).text = String.format("红包可抵扣　¥%.2f", redMoney)
                        setMoneyUI()
                    }
                }
            }
        })
    }

    /**
     * Recomputes payMoney as bookCount × bikePrice, minus redMoney when the red envelope is
     * selected. For example, 3 bikes at 10.0 with 5.0 selected gives 25.0, and the label shows
     * 5.00.
     */
    fun setMoneyUI() {
        payMoney = if (findViewById<TextView>(tv_coupons).isSelected) {
            bookCount * bikePrice - redMoney
        } else {
            bookCount * bikePrice
        }

        // When the envelope is larger than the total, the amount due is clamped to 0 and the label
        // shows only the usable part. For example, 3 × 10.0 with 40.0 gives 0.00 due and 30.00
        // shown.
        if (payMoney < 0) {
            payMoney = 0.0
            findViewById<TextView>(tv_coupons).text = String.format("红包可抵扣　¥%.2f", bookCount * bikePrice)
        } else {
            val deduction = if (redMoney > bookCount * bikePrice) bookCount * bikePrice else redMoney
            findViewById<TextView>(tv_coupons).text = String.format("红包可抵扣　¥%.2f", deduction)
        }

        // The pay-method views are hidden only when the selected envelope covers the whole amount;
        // otherwise they stay visible.
        if (findViewById<TextView>(tv_coupons).isSelected) {
            if (payMoney <= 0) {
                findViewById<TextView>(R.id.tv).visibility = View.GONE
                findViewById<PayView>(payView).hidePayWays()
            } else {
                findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                findViewById<PayView>(payView).showPayWays()
            }
        } else {
            findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
            findViewById<PayView>(payView).showPayWays()
        }

        var string = String.format("实际支付　¥%.2f", payMoney)
        // Red colour starts after the four-character label prefix; the second line starts after
        // the three-character prefix, so only the amounts are highlighted.
        findViewById<TextView>(tv_price).text = SpanBuilder(string)
                .color(this@BookBikeActivity, 4, string.length, R.color.red).build()
        string = String.format("合计：　¥%.2f", payMoney)
        findViewById<TextView>(tv_all).text = SpanBuilder(string)
                .color(this@BookBikeActivity, 3, string.length, R.color.red).build()
    }

    private fun submitOrder() {
        // The deduction sent matches the one shown by setMoneyUI: the envelope is capped at
        // bookCount × bikePrice. For example, 40.0 on 3 × 10.0 sends 30.0.
        var deduction = if (findViewById<TextView>(tv_coupons).isSelected) redMoney else 0.0
        if (deduction > 0 && deduction > bookCount * bikePrice) {
            deduction = bookCount * bikePrice
        }
        HttpManager.createBookingBikeOrder(pileId, userId, bookCount, deduction, payMoney)
                .subscribe(object :ResultDataSubscriber<JsonObject>(this@BookBikeActivity){
                    override fun onSuccess(code: String?, t: JsonObject?) {
                        t?.let {
                            val money = it.optDouble("price")
                            orderId = it.optString("orderId")
                            val orderNum = it.optString("orderNum")
                            // The server's price decides the route: zero means the booking is
                            // already paid, so no payment SDK is used.
                            if (money == 0.0) {
                                startActivity<BookBikeSuccessActivity>("id" to orderId, "data" to pile)
                                finish()
                            } else {
                                startPayment(orderNum, money)
                            }
                        }
                    }
                })
    }

    private fun startPayment(orderNum: String?, money: Double) {
        showLoading()
        // Any payType other than 1 falls through to WeChat below.
        HttpManager.getPayInfo(userId, payType, 0.0, orderNum, money, 3)
                .subscribe(object : ResultDataSubscriber<PayInfo>(this@BookBikeActivity) {
                    override fun onSuccess(code: String?, t: PayInfo?) {
                        t?.let {
                            if (payType == 1) {
                                PayUtil.aliPay(this@BookBikeActivity, it.orderInfo, handler)
                            }else{
                                PayUtil.weChatPay(it)
                            }
                        }
                    }
                })
    }

    override fun handleMessage(message: Message?): Boolean {
        // Only Alipay results are handled; statuses other than "9000" and "8000" show the failure
        // toast, and only "9000" posts PAY_SUCCESS.
        if (message?.what==PayUtil.SDK_PAY_FLAG){
            val payResult = PayResult(message?.obj as String)
            val resultStatus = payResult.resultStatus

            if (TextUtils.equals(resultStatus, "9000")) {
                toast("支付成功")
                RxBus.get().post(PayAction(AppConstants.PayActions.PAY_SUCCESS))
            } else if (TextUtils.equals(resultStatus, "8000")) {
                toast("支付结果确认中")
            } else {
                toast("支付失败")
            }
        }
        // Every message is reported as handled, including ones with other what values.
        return true
    }
}
