// 代替支付宝 SDK 的 com.alipay.sdk.app.PayTask：这里没有支付宝，pay 回答未支付（resultStatus 6001，用户取消）；
// 只有测试自己设 PayTask.answerPaid = true 时才回答支付成功（9000）。
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    companion object {
        /** 只给测试用 */
        @Volatile
        var answerPaid = false
    }

    /** 阻塞调用，返回支付宝格式的结果串 */
    fun pay(orderInfo: String, isShowPayLoading: Boolean): String =
            if (answerPaid) "resultStatus={9000};result={$orderInfo&success=\"true\"};memo={}"
            else "resultStatus={6001};result={};memo={用户中途取消}"
}
