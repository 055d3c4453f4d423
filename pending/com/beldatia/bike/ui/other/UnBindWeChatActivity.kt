package com.beldatia.bike.ui.other

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.Storage
import cn.sinata.xldutils_kotlin.rxjava.HttpSubscriber
import com.b.a.r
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
     * Read lazily, so the stored id is taken on the first unbind tap, not at creation.
     */
    private val userId by lazy { Storage.instance.getString(AppConstants.SpKeys.userIdKey()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_un_bind_we_chat)
        title = "微信绑定"

        // Avatar and name come from local storage, not from the server.
        val headImage = Storage.instance.getString(AppConstants.SpKeys.headImageKey())
        headView.setImageURI(headImage)
        val name = Storage.instance.getString(AppConstants.SpKeys.nameKey())
        tv_name.text = name
        tv_unbind.setOnClickListener { unBindWX() }
    }

    private fun unBindWX() {
        showLoading()
        HttpManager.unbindWeChat(userId)
                .subscribe(object : HttpSubscriber<r>(this) {
                    // Any success, even with a null body, shows the server message and returns
                    // RESULT_OK.
                    override fun onSuccess(t: String?, r: r?) {
                        toast(t.toString())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }
}
