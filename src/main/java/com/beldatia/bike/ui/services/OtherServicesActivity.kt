/*
 * Help-topic menu: each of the four rows opens WebViewExActivity with a fixed ApiEndpoints URL and
 * a title, passed as the "url" and "title" extras.
 */
package com.beldatia.bike.ui.services

import android.os.Bundle

import cn.sinata.xldutils_kotlin.activity.TitleActivity

import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.ui.other.WebViewExActivity

import kotlinx.android.synthetic.main.activity_other_services.*

import org.jetbrains.anko.startActivity

class OtherServicesActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_services)
        setTitle("其他")
        // The rows map in order onto APP_TEXT_6 to APP_TEXT_9. Adding a topic takes a new row, a
        // new endpoint constant and another listener like these.
        action_r_l.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_6_URL, "title" to "注册与登录")
        }

        action_deposit.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_7_URL, "title" to "押金与车费")
        }

        action_credit.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_8_URL, "title" to "信用分")
        }

        action_bike.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_9_URL, "title" to "还车相关")
        }
    }
}
