/*
 * Holds a shared WeChat API instance and wraps WeChat and Alipay payment calls. initWeChatPay must
 * run before checkSupportWeChat or weChatPay. Without it, both only print a stack trace: the check
 * returns false and the pay call sends nothing. unregisterApp releases the instance and clears it,
 * so a later payment needs another init. aliPay hands the work to AliPayRunnable on a new thread,
 * and the result reaches the given Handler under SDK_PAY_FLAG.
 */
package com.beldatia.bike.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.beldatia.bike.model.PayInfo

object PayUtil {
    /**
     * The Message.what value AliPayRunnable uses to tag the Alipay result.
     */
    val SDK_PAY_FLAG = 1
    var iwxapi: IWXAPI? = null

    /**
     * 检查是否支持微信支付
     */
    fun checkSupportWeChat(context: Context): Boolean {
        var flag = false
        if (iwxapi == null) {
            try {
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // Support means the installed WeChat reports an API level at least as high as the
            // SDK's pay-capable level.
            flag = iwxapi!!.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT
        }
        return flag
    }

    /**
     * 初始化微信支付
     */
    fun initWeChatPay(context: Context, appId: String): IWXAPI {
        iwxapi = WXAPIFactory.createWXAPI(context, null) //初始化微信api
        iwxapi!!.registerApp(appId) //注册appid
        return iwxapi!!
    }

    /**
     * 解除注册
     */
    fun unregisterApp() {
        if (iwxapi != null) {
            iwxapi!!.unregisterApp()
            iwxapi!!.detach()
            iwxapi = null
        }
    }

    /**
     * 检查是否安装了支付宝
     */
    fun checkAliPayState(context: Context): Boolean {
        var flag: Boolean
        try {
            // This throws NameNotFoundException when the package is missing, which is caught below
            // and reported as not installed.
            val pi = context.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
            val resolveIntent = Intent(Intent.ACTION_MAIN, null)
            resolveIntent.setPackage(pi.packageName)
            val apps = context.packageManager.queryIntentActivities(resolveIntent, 0)
            val ri = apps.iterator().next()
            flag = ri != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            flag = false
        }

        return flag
    }

    fun weChatPay(payInfo: PayInfo) {
        if (iwxapi == null) {
            try {
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            val req = PayReq()
            req.appId = payInfo.appId
            req.partnerId = payInfo.partnerId
            req.prepayId = payInfo.prepayId
            req.nonceStr = payInfo.nonceStr
            req.timeStamp = payInfo.timeStamp
            req.packageValue = payInfo.packageString
            req.sign = payInfo.sign
            iwxapi!!.sendReq(req)
        }
    }

    fun aliPay(context: Context, payInfo: String, handler: Handler) {
        val runnable = AliPayRunnable(context, payInfo, handler)
        // Each call starts a new thread; the Handler's looper decides which thread receives the
        // result.
        Thread(runnable).start()
    }

}
