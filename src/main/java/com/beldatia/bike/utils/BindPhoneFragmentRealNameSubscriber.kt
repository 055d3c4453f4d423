/*
 * Processes a phone-binding response and then checks real-name certification and deposit before
 * letting the action proceed. With isphone 2, it saves the phone, finishes finishActivity and
 * reads IS_CERTIFIED, DEPOSIT_STATUS and CERTIFICATION_STATUS from local storage. Only a certified
 * user whose deposit status is 2 reaches callback. The others are sent to PayDepositActivity or
 * RealNameCertificationActivity, or shown a toast that certification is under review. Screens
 * launched for a result report back to fragment under PAY_DEPOSIT or REAL_NAME_CERTIFICATION, and
 * an unbound phone opens BindPhoneActivity.
 */
package com.beldatia.bike.utils

import android.app.Activity
import android.support.v4.app.Fragment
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
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.toast

class BindPhoneFragmentRealNameSubscriber(
    private val activity: Activity,
    private val finishActivity: Activity,
    baseActivity: BaseActivity?,
    private val fragment: Fragment,
    private val callback: () -> Unit
) : ResultDataSubscriber<JsonObject>(baseActivity) {

    override fun onSuccess(msg: String?, data: JsonObject?) {
        data?.let {
            val isPhone = it.optInt("isphone")
            val phone = it.optString("phone")

            if (isPhone == 2) {
                SPUtils.instance().put(AppConstants.SpKeys.PHONE, phone).commit()
                finishActivity.finish()

                // The phone is written before these reads, and the checks use only stored values,
                // never fields of data.
                val sp = SPUtils.instance()
                if (sp.getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                    // 已实名认证
                    if (sp.getInt(AppConstants.SpKeys.DEPOSIT_STATUS) == 2) {
                        // 已缴纳押金
                        callback()
                    } else {
                        // Certified but DEPOSIT_STATUS is not 2, for example 0, so the deposit
                        // screen opens and callback is skipped.
                        fragment.startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                    }
                } else {
                    // 未实名认证
                    if (sp.getInt(AppConstants.SpKeys.CERTIFICATION_STATUS) == 2) {
                        // A CERTIFICATION_STATUS of 2 while IS_CERTIFIED is false shows the
                        // review-pending message without opening any screen.
                        fragment.activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                    } else {
                        fragment.startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                    }
                }
            } else {
                activity.startActivity<BindPhoneActivity>()
            }
        }
    }
}
