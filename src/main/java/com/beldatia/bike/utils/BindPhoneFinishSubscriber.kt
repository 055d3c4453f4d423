/*
 * Handles the phone-binding check response for callers that need no certification or deposit step.
 * When `isphone` is 2, it saves the phone to preferences, finishes `activity` and runs `callback`,
 * in that order. Any other value opens BindPhoneActivity from `context` and leaves `activity`
 * open. A null payload does nothing.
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

class BindPhoneFinishSubscriber(private val context: Activity, private val activity: Activity, baseActivity: BaseActivity,
                                private val callback: () -> Unit)  : ResultDataSubscriber<JsonObject>(baseActivity) {
    override fun onSuccess(msg: String?, data: JsonObject?) {
        data?.let {
            val isPhone = it.optInt("isphone")
            val phone = it.optString("phone")
            //2: phone number is bound
            if (isPhone == 2) {
                SPUtils.instance().put(AppConstants.SpKeys.PHONE, phone).commit()
                activity.finish()
                // Runs after `activity.finish()` has been requested, so the callback should not
                // rely on that activity staying in front.
                callback.invoke()
            } else {
                context.startActivity<BindPhoneActivity>()
            }
        }
    }
}
