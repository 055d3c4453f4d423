/*
 * Shows the screen confirming that a booking succeeded, and replaces the tip text when the
 * launching intent carries type 1. Both buttons return RESULT_OK to the caller and then close this
 * screen. The second button also opens the booking detail screen and passes on the same "id"
 * extra.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.beldatia.bike.R
import com.beldatia.bike.ui.mine.MyBookingActiveDetailActivity
import kotlinx.android.synthetic.main.activity_book_active_success.*
import org.jetbrains.anko.startActivity

//报名成功界面
class BookActiveSuccessActivity : TitleActivity() {

    /**
     * This is read lazily, so the intent is only read on the first click of action1; it is null if
     * the caller sent no "id".
     */
    private val id by lazy { intent.getStringExtra("id") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_active_success)
        setTitle("报名成功")

        if (intent.getIntExtra("type",0) == 1){
            tv_tips.text = "活动已报名成功，请您留意活动开始时间，提前做好参与活动的相关准备，如有相关疑问请联系飞轮骑行客服!"
        }


        action.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        action1.setOnClickListener {
            setResult(Activity.RESULT_OK)
            startActivity<MyBookingActiveDetailActivity>("id" to id)
            finish()
        }
    }
}
