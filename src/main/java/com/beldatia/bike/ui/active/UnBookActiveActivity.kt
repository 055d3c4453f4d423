/*
 * Reuses the activity-bike layout to tell the user a scanned bike is held by an activity;
 * cancelling the booking calls the server with the "id" extra and returns REFRESH_HOME.
 */
package com.beldatia.bike.ui.active

import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_book_active_bike.*
import org.jetbrains.anko.toast

/**
 * 扫到的车辆已被活动预约（"id" 为该活动的报名）：可取消报名，之后以 REFRESH_HOME 返回首页刷新。
 */
class UnBookActiveActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_active_bike)
        setTitle("活动用车")
        tv_content.text = String.format("车辆%s已被活动预约，暂不能使用。", intent.getStringExtra("number"))
        action_submit.text = "取消活动报名"
        action_submit.setOnClickListener {
            showLoading()
            // The "id" extra names the booking to cancel; the server's message is shown when the
            // call succeeds.
            HttpManager.cancelBookActive(intent.getStringExtra("id")).subscribe(object : ResultDataSubscriber<JsonObject>(this@UnBookActiveActivity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    toast(msg ?: "")
                    // REFRESH_HOME is used as the result code itself, not RESULT_OK.
                    setResult(AppConstants.RequestCodes.REFRESH_HOME)
                    finish()
                }
            })
        }
        // Leaves with the default RESULT_CANCELED, so the caller does nothing.
        action_cancel.setOnClickListener {
            finish()
        }
    }
}
