/*
 * Asks for a booking code for a given bike number and checks it with the server; only when the
 * check succeeds does it return OPEN_LOCK with that number.
 */
package com.beldatia.bike.ui.home

import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_input_book_code.*
import org.jetbrains.anko.toast

/**
 * 预约的车辆：输入预约码，服务器确认后以 OPEN_LOCK 返回首页去开锁。
 */
class InputBookCodeActivity : TitleActivity() {

    /**
     * Falls back to "" when the caller passed no number.
     */
    private val number by lazy { intent.getStringExtra("number") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_book_code)
        setTitle("输入预约码")
        tv_number.text = String.format("车辆编号:%s", number)
        action_submit.setOnClickListener {
            val code = et_code.text.toString().trim()
            // A blank code is rejected before any request is made.
            if (code.isEmpty()) {
                toast("请输入预约码")
                return@setOnClickListener
            }
            val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
            showLoading()
            // The server checks the code together with the bike number; on failure the screen
            // stays open for another try.
            HttpManager.confirmBookCode(userId, code, number).subscribe(object : ResultDataSubscriber<JsonObject>(this@InputBookCodeActivity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    // Sends back the same bike number so the caller can go on to unlock it.
                    setResult(AppConstants.RequestCodes.OPEN_LOCK, Intent().putExtra("number", number))
                    finish()
                }
            })
        }
    }
}
