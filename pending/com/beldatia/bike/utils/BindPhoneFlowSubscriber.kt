package com.beldatia.bike.utils

import android.app.Activity
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.a
import cn.sinata.xldutils_kotlin.helpers.f
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Routes after the bind check: bound users go through the deposit and real-name steps before
 * callback runs. context opens the bind screen, and currentActivity receives the request results.
 */
class BindPhoneFlowSubscriber(private val context: Activity,
                              private val loginActivity: Activity,
                              baseActivity: BaseActivity,
                              private val currentActivity: Activity,
                              private val callback: () -> Unit) : ResultDataSubscriber<JsonObject>(baseActivity) {

    override fun onSuccess(msg: String?, data: JsonObject?) {
        // A null data does nothing, so no screen opens and callback never runs.
        data?.let {
            val isPhone = it.a("isphone", 0)
            val phone = it.a("phone", "")
            // Only 2 counts as bound. A missing "isphone" falls back to 0 and opens the bind
            // screen.
            if (isPhone == 2) {
                //手机已绑定
                f.a.a()
                        .b(Const.SpKey.PHONE, phone)
                        .b()
                // The login screen is finished on every bound path, even when only a toast
                // follows.
                loginActivity.finish()
                //是否已缴纳押金
                if (f.a.a().a(Const.SpKey.DEPOSIT_PAID, false)) {
                    // callback runs only when the deposit flag is set and its status is 2. Any
                    // other status reopens payment.
                    if (f.a.a().a(Const.SpKey.DEPOSIT_STATUS, 0) == 2) {
                        callback()
                    } else {
                        // The result returns to currentActivity under PAY_DEPOSIT. callback is not
                        // run on this path.
                        currentActivity.startActivityForResult<PayDepositActivity>(Const.RequestCode.PAY_DEPOSIT)
                    }
                } else {
                    // Status 2 stops the flow with a toast and does not reopen certification.
                    if (f.a.a().a(Const.SpKey.REAL_NAME_STATUS, 0) == 2) {
                        currentActivity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                    } else {
                        //是否实名认证
                        currentActivity.startActivityForResult<RealNameCertificationActivity>(Const.RequestCode.REAL_NAME)
                    }
                }
            } else {
                //手机未绑定
                context.startActivity<BindPhoneActivity>()
            }
        }
    }
}
