/*
 * Shows the signed-in user's red packet balance and total, fetched once at the end of onCreate
 * using the user id stored in SPUtils. Taps open RedPacketDetailsActivity with type 2 for earnings
 * or type 1 for used packets, and the action view opens a web page for APP_TEXT_10_URL.
 */
package com.beldatia.bike.ui.mine

import android.graphics.Color
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_my_red_packet.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class MyRedPacketActivity : BaseActivity() {
    /**
     * Read on first use, which is the getData call at the end of onCreate, so the stored id must
     * already be saved by then.
     */
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_red_packet)
        StatusBarUtil.setStatusBar(this, true, titleBar)
        titleBar.setTitle("")
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)

        //我的收益
        card_get_detail.setOnClickListener {
            startActivity<RedPacketDetailsActivity>("type" to 2)
        }
        //已使用
        card_cost_detail.setOnClickListener {
            startActivity<RedPacketDetailsActivity>("type" to 1)
        }
        action.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_10_URL, "title" to "")
        }
        // showLoading comes before getData so the indicator is up while the request runs.
        showLoading()
        getData()
    }

    /**
     * 获取红包信息
     */
    private fun getData() {
        HttpManager.getMyRedPacket(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@MyRedPacketActivity) {
            override fun onSuccess(msg: String?, json: JsonObject?) {
                // A null body leaves both text views unchanged.
                json?.let {
                    // balance and countred are read as strings from the JSON and shown as they
                    // are; the %s format adds no formatting of its own.
                    tv_balance.text = String.format("%s", it.optString("balance"))
                    tv_all.text = String.format("%s", it.optString("countred"))
                }
            }
        })
    }
}
