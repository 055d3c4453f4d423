/*
 * Shows the user's deposit amount and lets them ask for a refund after confirming in a dialog. The
 * amount arrives as the "money" intent extra, and the refund is requested for the user id stored
 * in SPUtils. On success the activity returns RESULT_OK to its caller and closes.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_my_deposit.*
import org.jetbrains.anko.toast

class MyDepositActivity : TitleActivity() {

    private val userId by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }
    /**
     * If the extra is missing, this falls back to 0.0, which is shown as "0.00".
     */
    private val money by lazy {
        intent.getDoubleExtra("money", 0.0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_deposit)
        // For example, money 99.5 gives "99.50" followed by a newline and the label. The span
        // covers the last seven characters, which are exactly the label, so only the label is
        // drawn at size 13.
        val deposit = String.format("%.2f\n我的押金(元)", money)
        findViewById<TextView>(R.id.tv_content).text = SpanBuilder(deposit)
            .size(deposit.length - 7, deposit.length, 13).build()
        tv_action.setOnClickListener {
            val d = ConfirmDialog("押金会立即退回，退款后，您将不能使用乐驿租车，确认要进行此退款吗？", "退押金")
            d.show(supportFragmentManager, "tip")
            // The dialog is dismissed before the request starts, so the loading indicator is not
            // covered by it.
            d.setOnSureClickListener {
                d.dismiss()
                backDeposit {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

        }
    }


    /**
     * The function is inline with a crossinline lambda because next is called from inside an
     * anonymous subscriber object. next runs only from onSuccess, so when the refund fails the
     * screen stays open and no result is set.
     */
    private inline fun backDeposit(crossinline next: () -> Unit) {
        showLoading()
        HttpManager.backDepositMoney(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@MyDepositActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                toast(msg.toString())
                next()
            }
        })
    }
}
