package com.beldatia.bike.ui.mine

import android.graphics.Color
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.d.b_2
import cn.sinata.xldutils_kotlin.e.a_2
import cn.sinata.xldutils_kotlin.helpers.a
import cn.sinata.xldutils_kotlin.helpers.f
import com.b.a.o
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_my_red_packet.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class MyRedPacketActivity : BaseActivity() {
    private val userId by lazy { f.a().a(AppConstants.PrefKeys.SpKeys.userId()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_red_packet)
        a_2.a(this, true, titleBar)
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
            startActivity<WebViewExActivity>("url" to ApiEndpoints.appText10Url, "title" to "")
        }
        a()
        getData()
    }

    /**
     * 获取红包信息
     */
    private fun getData() {
        HttpManager.BikeApi.getRedPacketInfo(userId).subscribe(object : b_2<o>(this) {
            override fun a(msg: String?, json: o?) {
                json?.let {
                    tv_balance.text = String.format("", it.a("balance"))
                    tv_all.text = String.format("", it.a("countred"))
                }
            }
        })
    }
}
