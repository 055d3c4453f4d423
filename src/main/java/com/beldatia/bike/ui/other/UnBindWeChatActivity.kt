/*
 * Shows the user's avatar and name as stored in preferences and unbinds WeChat when the user taps
 * tv_unbind. The unbind request uses the user id stored in preferences. On success the screen
 * shows the server's message, returns RESULT_OK so the caller can refresh, and closes.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_un_bind_we_chat.*
import org.jetbrains.anko.toast

/**
 * 解绑微信
 */
class UnBindWeChatActivity : TitleActivity() {

    /**
     * Read lazily, so the stored user id is taken only when the first unbind request is sent.
     */
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_un_bind_we_chat)
        title = "微信绑定"

        // Avatar and name come from preference keys built by avatarKey() and nameKey() and are
        // shown exactly as stored.
        val headImage = SPUtils.instance().getString(AppConstants.SpKeys.avatarKey())
        headView.setImageURI(headImage)
        val name = SPUtils.instance().getString(AppConstants.SpKeys.nameKey())
        tv_name.text = name
        tv_unbind.setOnClickListener { unBindWX() }
    }

    private fun unBindWX() {
        showLoading()
        HttpManager.unBindWeChat(userId)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@UnBindWeChatActivity) {
                    // Only the success path is handled here; preferences are not changed, so the
                    // caller gets just RESULT_OK.
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }
}
