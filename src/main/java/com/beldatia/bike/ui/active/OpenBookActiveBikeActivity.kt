/*
 * Confirms use of a bike the user booked for an activity; confirming returns RESULT_OK with all
 * incoming extras copied back.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.beldatia.bike.R
import kotlinx.android.synthetic.main.activity_book_active_bike.*

/**
 * 扫到的是自己报名的活动预约的车辆：确认用车后以 RESULT_OK 带原来的参数返回，首页接着去开锁。
 */
class OpenBookActiveBikeActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_active_bike)
        setTitle("活动用车")
        tv_content.text = String.format("车辆%s是您报名的活动预约的车辆，确定现在用车吗？", intent.getStringExtra("number"))
        action_submit.text = "立即用车"
        action_submit.setOnClickListener {
            // The original extras, such as "number", are copied unchanged so the next step gets
            // the same bike.
            setResult(Activity.RESULT_OK, Intent().putExtras(intent))
            finish()
        }
        // Leaves without setResult, so the caller gets the default RESULT_CANCELED.
        action_cancel.setOnClickListener {
            finish()
        }
    }
}
