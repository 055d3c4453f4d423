/*
 * Lets the user pay the booking fee for an activity described by the launching intent's extras,
 * optionally covering part of it with red-packet money. onCreate shows the intent data and
 * requests fee details; refreshUI stores them and refreshMoney works out the cash due in payMoney.
 * goPay checks the chosen method, creates an order, then either finishes at once or fetches pay
 * info and starts Alipay or WeChat. A PayAction arriving on RxBus, which handleMessage posts for
 * an Alipay status of "9000", ends the flow through onBookSuccess with the stored orderId.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.helpers.formatTime
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.rx.RxSubscriber
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.rx.RxBus

import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.PayAction
import com.beldatia.bike.model.PayInfo
import com.beldatia.bike.model.PayResult
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.PayUtil
import com.beldatia.bike.utils.toImageUri

import kotlinx.android.synthetic.main.activity_book_active.*

import org.jetbrains.anko.toast

class BookActiveActivity: TitleActivity(), Handler.Callback {

    private var bond = 0.0 //预约报名保证金
    private var redMoney = 0.0 //可抵扣的红包金额
    private var payMoney = 0.0 //最终需支付的现金
    private var orderId = ""
    /**
     * Set by payView's listener; goPay treats 1 as Alipay, 2 as WeChat and -1 as no choice made,
     * so WeChat is preselected.
     */
    private var payType = 2
    private val userId by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }
    private val id by lazy {
        intent.getStringExtra("id")
    }
    private val time by lazy {
        intent.getLongExtra("time", 0)
    }
    private val activeTitle by lazy {
        intent.getStringExtra("title")
    }
    private val imageUrl by lazy {
        intent.getStringExtra("imageUrl")
    }
    private val price by lazy {
        intent.getDoubleExtra("price", 0.0)
    }
    private val handler: Handler by lazy {
        Handler(this)
    }

    /**
     * Receives only the Alipay result, because this handler is passed only to PayUtil.aliPay; it
     * returns true for every message, handled or not.
     */
    override fun handleMessage(msg: Message?): Boolean {
        if (msg != null && msg.what == PayUtil.SDK_PAY_FLAG) {
            val payResult = PayResult(msg.obj as String)
            val resultStatus = payResult.resultStatus
            if (TextUtils.equals(resultStatus, "9000")) {
                toast("")
                RxBus.get().post(PayAction(AppConstants.PayActions.PAY_SUCCESS))
            } else {
                // Status "8000" only shows a pending notice and posts nothing, so the screen stays
                // open.
                if (TextUtils.equals(resultStatus, "8000")) {
                    toast("支付结果确认中")
                } else {
                    toast("")
                }
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_active)
        title = ""
        imageView.setImageURI(imageUrl.toImageUri())
        tv_title.text = activeTitle
        tv_content.text = time.formatTime()
        tv_active_price.text = String.format("活动费用　　¥%.2f", price)

        payView.setOnPayClickListener {
            payType = it
        }

        tv_coupons.setOnClickListener {
            it.isSelected = !it.isSelected
            refreshMoney()
        }
        action_pay.setOnClickListener {
            goPay()
        }

        // Every PayAction on the bus ends the booking, and it uses the orderId field, which is set
        // only on the path that needs payment.
        RxBus.get().toFlowable(PayAction::class.java).subscribe(object : RxSubscriber<PayAction>(this@BookActiveActivity) {
            override fun onNext(t: PayAction) {
                log(t.content.toString() + "")
                onBookSuccess(orderId)
            }
        })

        // The pay button is enabled only once getData's response arrives with data.
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getBookActivePayInfo(id, userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@BookActiveActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                if (data != null) {
                    action_pay.isEnabled = true
                    action_pay.text = ""
                    refreshUI(data)
                }
            }
        })
    }

    /**
     * Only refreshUI sets bond and redMoney, so the cash amount stays at its default of zero until
     * the fee details arrive.
     */
    fun refreshUI(obj: JsonObject) {
        tv_vip_price.text = String.format("会员折扣价　¥%.2f", obj.optDouble("discountPrice"))
        bond = obj.optDouble("bond")
        tv_book_price.text = String.format("", bond)
        redMoney = obj.optDouble("redMoney")
        tv_coupons.text = String.format("红包可抵扣　¥%.2f", redMoney)
        val surplusMoney = obj.optDouble("surplusMoney")
        tv_tips.text = String.format("参加活动时支付尾款¥%.2f,提前取消活动或到达活动结束时间仍未参与活动的用户，预约报名费均不予退还！", surplusMoney)

        refreshMoney()
    }

    /**
     * Example: bond 50 and redMoney 20 with the coupon selected gives payMoney 30 and a label of
     * 20. With redMoney 80, payMoney goes to -30 and is clamped to 0, and the label shows 50, the
     * part of the bond actually covered. When the coupon is not selected, payMoney is the full
     * bond.
     */
    private fun refreshMoney() {

        payMoney = if (tv_coupons.isSelected) bond - redMoney else bond
        if (payMoney <= 0) {
            payMoney = 0.0
            tv_coupons.text = String.format("红包可抵扣　¥%.2f", bond)
        } else {
            val coupons = if (redMoney > payMoney) payMoney else redMoney
            tv_coupons.text = String.format("红包可抵扣　¥%.2f", coupons)
        }

        // Payment ways are hidden only when the coupon covers the whole bond.
        if (tv_coupons.isSelected) {
            if (payMoney <= 0) {
                tv.visibility = View.GONE
                payView.hidePayWays()
            } else {
                tv.visibility = View.VISIBLE
                payView.showPayWays()
            }
        } else {
            tv.visibility = View.VISIBLE
            payView.showPayWays()
        }

        tv_all.text = String.format("", payMoney)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 6 is the one onBookSuccess uses for the success screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            finish()
        }
    }

    private fun goPay() {

        // A missing method matters only when cash is due; a fully covered bond skips this check
        // and the app checks below.
        if (payMoney > 0 && payType == -1) {
            toast("请选择支付方式")
            return
        }

        // Matches refreshMoney: the deduction is min(redMoney, bond) when selected, so it never
        // exceeds the bond (for example, redMoney 80 and bond 50 give 50).
        val coupons = if (!tv_coupons.isSelected) 0.0 else
            (if (redMoney > bond) bond else redMoney)
        if (payMoney > 0) {
            if (payType == 1 && !PayUtil.checkAliPayState(this)) {
                toast("请先安装支付宝或使用其他支付方式！")
                return
            } else if (payType == 2) {
                // The WeChat helper is initialised before its support check; onDestroy calls
                // unregisterApp to undo it.
                PayUtil.initWeChatPay(this, "")
                if (!PayUtil.checkSupportWeChat(this)) {
                    toast("请先安装微信或使用其他支付方式！")
                    return
                }
            }
        }

        if (!payView.isAgreed()) {
            toast("")
        } else {
            showLoading()
            HttpManager.createBookingActiveOrder(id, userId, coupons, payMoney).subscribe(object : ResultDataSubscriber<JsonObject>(this@BookActiveActivity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    if (data != null) {
                        val price = data.optDouble("price")
                        val orderId = data.optString("orderId")
                        // The server's returned price decides the path, not the local payMoney.
                        if (price == 0.0) {//支付金额为0，提交预约请求即可
                            onBookSuccess(orderId)
                        } else {
                            // Stored so the RxBus subscriber can open the success screen with this
                            // order once an SDK payment succeeds.
                            this@BookActiveActivity.orderId = orderId
                            val orderNum = data.optString("orderNum")
                            getPayInfo(coupons, orderNum)
                        }
                    }
                }
            })
        }
    }

    private fun getPayInfo(coupons: Double, orderNum: String) {
        showLoading()
        // Sends the current payType and payMoney fields, so they must not change between order
        // creation and this request.
        HttpManager.getPayInfo(userId, payType, coupons, orderNum, payMoney, 4).subscribe(object : ResultDataSubscriber<PayInfo>(this@BookActiveActivity) {
            override fun onSuccess(msg: String?, data: PayInfo?) {
                if (data != null) {
                    // The Alipay result comes back through handler to handleMessage; WeChat gets
                    // no handler here.
                    if (payType == 1) {
                        PayUtil.aliPay(this@BookActiveActivity, data.orderInfo, handler)
                    } else {
                        PayUtil.weChatPay(data)
                    }
                }
            }
        })
    }

    private fun onBookSuccess(orderId: String) {
        // Passes the order id to the success screen as "id" and returns RESULT_OK to this
        // activity's caller.
        startActivityForResult(Intent(this, BookActiveSuccessActivity::class.java).putExtra("id", orderId), 6)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        PayUtil.unregisterApp()
        super.onDestroy()
    }
}
