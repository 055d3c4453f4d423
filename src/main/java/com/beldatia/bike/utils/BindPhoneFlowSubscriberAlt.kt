/*
 * Turns a successful phone-binding check into the next navigation step. A reply whose isphone is 2
 * stores the phone under PHONE and finishes the login screen. It then reads IS_CERTIFIED,
 * DEPOSIT_STATUS and CERTIFICATION_STATUS from preferences to pick one outcome: run the callback,
 * start deposit payment, toast that review is pending, or start real-name certification. Any other
 * isphone value opens the binding screen through context instead. Activities started for a result
 * report back to currentActivity under the PAY_DEPOSIT or REAL_NAME_CERTIFICATION request codes.
 */
package com.beldatia.bike.utils

import android.app.Activity
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class BindPhoneFlowSubscriberAlt(private val context: Activity,
                                 private val loginActivity: Activity,
                                 baseActivity: BaseActivity,
                                 private val currentActivity: Activity,
                                 private val callback: () -> Unit) : ResultDataSubscriber<JsonObject>(baseActivity) {

    override fun onSuccess(msg: String?, data: JsonObject?) {
        // With null data the method returns without navigating or calling back.
        data?.let {
            val isPhone = it.optInt("isphone", 0)
            val phone = it.optString("phone", "")
            if (isPhone == 2) {
                //手机已绑定
                SPUtils.instance()
                        .put(AppConstants.SpKeys.PHONE, phone)
                        .commit()
                // The login screen is finished before any branch below runs, whichever outcome is
                // chosen.
                loginActivity.finish()
                //是否已实名认证
                if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED, false)) {
                    // callback runs only when the deposit status is 2. Any other status reopens
                    // payment.
                    if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS, 0) == 2) {
                        callback()
                    } else {
                        currentActivity.startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                    }
                } else {
                    // Uncertified users with status 2 only get a toast; every other status,
                    // including the default 0, reopens certification.
                    if (SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS, 0) == 2) {
                        currentActivity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                    } else {
                        //实名认证
                        currentActivity.startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                    }
                }
            } else {
                //手机未绑定
                context.startActivity<BindPhoneActivity>()
            }
        }
    }
}
