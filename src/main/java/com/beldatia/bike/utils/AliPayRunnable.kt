/*
 * Runs an Alipay payment and posts the raw result to a Handler, tagged with PayUtil.SDK_PAY_FLAG;
 * PayUtil.aliPay starts it on a new thread.
 */
package com.beldatia.bike.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask

class AliPayRunnable(private val context: Context, private val payInfo: String, private val handler: Handler) : Runnable {

    override fun run() {
        // The context must be an Activity, or this cast throws.
        val payTask = PayTask(context as Activity)
        val result = payTask.pay(payInfo, true)
        val msg = Message()
        msg.what = PayUtil.SDK_PAY_FLAG
        msg.obj = result
        handler.sendMessage(msg)
    }
}
