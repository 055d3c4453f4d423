/*
 * Routes the user after a phone-binding check when the follow-up screens belong to a fragment. If
 * `isphone` is 2, the phone is saved, `activity` is finished, and stored flags are checked in
 * order: certification first, then deposit or review status. A certified user with deposit status
 * 2 gets `callback`. Other cases start the deposit or real-name screen through `fragment`, so the
 * fragment's onActivityResult gets the request code, or show a pending-review toast through it.
 * Any other `isphone` opens BindPhoneActivity from `context`.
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
import org.jetbrains.anko.support.v4.toast

class BindPhoneFragmentSubscriber(private val context: Activity, private val activity: Activity, baseActivity: BaseActivity,
                                  private val fragment: Fragment, private val callback: () -> Unit)  : ResultDataSubscriber<JsonObject>(baseActivity) {
    override fun onSuccess(msg: String?, data: JsonObject?) {
        // A null payload skips everything; no screen changes and no callback.
        data?.let {
            val isPhone = it.optInt("isphone")
            val phone = it.optString("phone")
            //2: phone number is bound
            if (isPhone == 2) {
                // Saved before navigating so later screens can read the bound number.
                SPUtils.instance().put(AppConstants.SpKeys.PHONE, phone).commit()
                activity.finish()
                // These branches read preferences only, not fields of this response.
                if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                    //已通过认证
                    if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS) == 2) {
                        callback.invoke()
                    } else {
                        //缴纳押金
                        fragment.startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                    }
                } else {
                    // Example: uncertified with status 2 shows the toast from `fragment`; status 0
                    // starts RealNameCertificationActivity.
                    if (SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS) == 2) {
                        //审核中
                        fragment.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                    } else {
                        //实名认证
                        fragment.startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                    }
                }
            } else {
                // Unbound phone: `activity` stays open and only the bind screen starts.
                context.startActivity<BindPhoneActivity>()
            }
        }
    }
}
