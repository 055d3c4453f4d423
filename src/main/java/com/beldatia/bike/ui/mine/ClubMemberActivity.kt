package com.beldatia.bike.ui.mine

import android.graphics.Color
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_club_member.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class ClubMemberActivity : BaseActivity() {

    private val userId: String by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_club_member)
        StatusBarUtil.setStatusBar(this, true, titleBar)
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        titleBar.setTitle("俱乐部")
        card_integral_detail.setOnClickListener {
            startActivity<IntegralDetailActivity>()
        }
        card_info.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_11_URL, "title" to "俱乐部会员说明")
        }
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getVIPClub(userId)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@ClubMemberActivity) {
                    override fun onSuccess(msg: String?, result: JsonObject?) {
                        if (result != null) {
                            val level = result.optInt("vipGrade")
                            tv_vip_level.text = "$level"
                            tv_all.text = result.optString("integral")
                            tv1.text = String.format("还差%s俱乐部积分可升级到俱乐部会员%s级", result.optString("chafen"), level+1)
                        }
                    }
                })
    }
}
