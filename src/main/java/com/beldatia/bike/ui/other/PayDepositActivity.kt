/*
 * Shows the deposit amount fetched from the server and lets the user pay it with Alipay (payType
 * 1) or WeChat (payType 2). onCreate loads the amount into money, and the submit button checks
 * that a method is chosen and the agreement accepted before pay() asks the server for order data
 * and hands it to the matching payment SDK. Alipay results return as a message on handler and
 * reach handleMessage. Any PAY_SUCCESS PayAction on RxBus, whichever path posts it, is caught by
 * the subscriber set up in onCreate, which records the deposit as paid and closes the screen with
 * RESULT_OK.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.sinata.xldutils_kotlin.Logger
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.rx.RxBus
import cn.sinata.xldutils_kotlin.rx.RxSubscriber
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.PayAction
import com.beldatia.bike.model.PayInfo
import com.beldatia.bike.model.PayResult
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.PayUtil
import kotlinx.android.synthetic.main.activity_pay_deposit.*
import org.jetbrains.anko.toast

/**
 * 缴纳押金
 */
class PayDepositActivity : TitleActivity(), Handler.Callback {

    /**
     * Read lazily from preferences, so the stored user id is taken the first time pay() sends an
     * order request.
     */
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    /**
     * Uses this activity as its callback, so every message sent to it, including the Alipay
     * result, goes to handleMessage.
     */
    private val handler by lazy { Handler(this) }

    /**
     * Holds the value that payView reports; pay() treats 1 as Alipay and 2 as WeChat, and the
     * submit check rejects -1.
     */
    private var payType = 2

    /**
     * Stays 0.0 until getData succeeds, so pressing pay before the amount loads sends 0.0 as the
     * amount.
     */
    private var money = 0.0

    /**
     * Returns true for every message, so even messages that are not the pay flag count as handled.
     */
    override fun handleMessage(msg: Message?): Boolean {
        if (msg != null && msg.what == PayUtil.SDK_PAY_FLAG) {
            // The pay-flag message must carry the raw result string in obj, or the cast throws.
            val result = PayResult(msg.obj as String)
            val resultStatus = result.resultStatus
            // Only "9000" counts as paid: it posts PAY_SUCCESS so the RxBus subscriber in
            // onCreate closes the screen. "8000" only shows a pending notice and leaves the screen
            // open.
            if (TextUtils.equals(resultStatus, "9000")) {
                toast("支付成功")
                RxBus.get().post(PayAction(AppConstants.PayActions.PAY_SUCCESS))
            } else if (TextUtils.equals(resultStatus, "8000")) {
                toast("支付结果确认中")
            } else {
                toast("支付失败")
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_deposit)
        title = "缴纳押金"

        payView.setOnPayClickListener { payType = it }
        // Checks run in this order: a payment method, then agreement to the payment statement,
        // then pay().
        action_submit.setOnClickListener {
            if (payType == -1) {
                toast("请选择支付方式")
                return@setOnClickListener
            }
            if (!payView.isAgreed()) {
                toast("请先阅读并同意示例单车支付声明！")
                return@setOnClickListener
            }
            pay()
        }

        // Reacts only to a PayAction whose content equals PAY_SUCCESS. It then stores the deposit
        // status 2 (paid) and finishes with RESULT_OK.
        RxBus.get().toFlowable(PayAction::class.java).subscribe(object : RxSubscriber<PayAction>(this) {
            override fun onNext(t: PayAction) {
                Logger.log(this, "-------" + t.content)
                if (t.content == AppConstants.PayActions.PAY_SUCCESS) {
                    SPUtils.instance().put(AppConstants.SpKeys.DEPOSIT_STATUS, 2).commit()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })

        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getDepositMoney()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@PayDepositActivity) {
                    override fun onSuccess(t: String?, r: JsonObject?) {
                        if (r != null) {
                            // For example, a server money of 199 is stored as 199.0 and shown as
                            // "199.00元".
                            money = r.optDouble("money")
                            tv_money.text = String.format("%.2f元", money)
                        }
                    }
                })
    }

    private fun pay() {
        // WeChat is registered on each press, before the install checks below, whatever method is
        // chosen.
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
        if (payType == 1 && !PayUtil.checkAliPayState(this)) {
            toast("请先安装支付宝或使用其他支付方式！")
        } else if (payType == 2 && !PayUtil.checkSupportWeChat(this)) {
            toast("请先安装微信或使用其他支付方式！")
        } else {
            showLoading()
            // Asks the server for order data for the chosen method, using the user id and the
            // deposit amount loaded into money.
            HttpManager.getPayInfo(userId, payType, 0.0, null, money, 1)
                    .subscribe(object : ResultDataSubscriber<PayInfo>(this@PayDepositActivity) {
                        override fun onSuccess(t: String?, r: PayInfo?) {
                            if (r != null) {
                                // Alipay gets only the order string plus handler, so its result
                                // comes back through handleMessage; any other type sends the whole
                                // PayInfo to WeChat.
                                if (payType == 1) {
                                    PayUtil.aliPay(this@PayDepositActivity, r.orderInfo, handler)
                                } else {
                                    PayUtil.weChatPay(r)
                                }
                            }
                        }
                    })
        }
    }

    override fun onDestroy() {
        // Unregisters WeChat before the base class tears down the activity.
        PayUtil.unregisterApp()
        super.onDestroy()
    }
}
