/*
 * Processes a phone-binding check reply. A bound phone (isphone 2) is saved to preferences, the
 * login screen is finished and callback runs; any other value, including a missing field, opens
 * the binding screen.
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

/**
 * 绑定手机号码结果订阅者
 * 成功再执行callback()---之后再执行业务
 */
class BindPhoneSimpleSubscriber(private val context: Activity,
                          private val loginActivity: Activity,
                          baseActivity: BaseActivity,
                          private val callback: () -> Unit) : ResultDataSubscriber<JsonObject>(baseActivity) {

    override fun onSuccess(msg: String?, data: JsonObject?) {
        // A null data ends here silently, with no navigation.
        data?.let {
            val isPhone = it.optInt("isphone", 0)
            val phone = it.optString("phone", "")
            if (isPhone == 2) {
                //手机已绑定
                SPUtils.instance()
                        .put(AppConstants.SpKeys.PHONE, phone)
                        .commit()
                // loginActivity is finished before callback is invoked, within the same call.
                loginActivity.finish()
                callback()
            } else {
                //手机未绑定
                context.startActivity<BindPhoneActivity>()
            }
        }
    }
}
