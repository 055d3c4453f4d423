/*
 * Consumes the JSON returned by a phone-binding query. If isphone is 2, it persists the phone,
 * finishes finishActivity and calls callback. For every other isphone value it launches
 * BindPhoneActivity from activity. A null data payload skips both paths.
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
import org.jetbrains.anko.startActivity

class BindPhoneActivitySubscriber(
    private val activity: Activity,
    private val finishActivity: Activity,
    baseActivity: BaseActivity?,
    private val callback: () -> Unit
) : ResultDataSubscriber<JsonObject>(baseActivity) {

    override fun onSuccess(msg: String?, data: JsonObject?) {
        data?.let {
            val isPhone = it.optInt("isphone")
            val phone = it.optString("phone")

            // The comparison is exact, so a value of 2 continues the flow and anything else, such
            // as 1, leads to the binding screen.
            if (isPhone == 2) {
                SPUtils.instance().put(AppConstants.SpKeys.PHONE, phone).commit()
                finishActivity.finish()
                callback()
            } else {
                activity.startActivity<BindPhoneActivity>()
            }
        }
    }
}
