/*
 * Dialog-style screen that posts one comment for an activity; the activity id comes from the
 * intent and the user id from SPUtils, and on success it finishes with RESULT_OK.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.DialogActivity
import cn.sinata.xldutils_kotlin.helpers.ScreenUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.dialog_comment_active.*
import org.jetbrains.anko.toast
import org.jetbrains.anko.wrapContent

/**
 * 评论活动（对话框样式）："id" 为活动 id，评论成功返回 RESULT_OK
 */
class CommentActiveDialog : DialogActivity() {

    /**
     * The "id" extra, read on first use.
     */
    private val id by lazy { intent.getStringExtra("id") }
    /**
     * The logged-in user id from SPUtils, read when the first comment is sent.
     */
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_comment_active)
        action_close.setOnClickListener { onBackPressed() }
        action_sure.setOnClickListener { comment() }
    }

    /**
     * Width is 90% of the screen and height wraps the content, e.g. 972 px wide on a 1080 px
     * screen.
     */
    override fun onLayout() {
        window.setLayout((ScreenUtils.getScreenWidth(this) * 0.9f).toInt(), wrapContent)
    }

    private fun comment() {
        val content = et_content.text.toString().trim()
        // Text that is blank after trimming is rejected before any request is made.
        if (content.isEmpty()) {
            toast("评论内容不能为空！")
            return
        }
        showLoading()
        HttpManager.commentActivity(userId, id, content).subscribe(object : ResultDataSubscriber<JsonObject>(this@CommentActiveDialog) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                toast("评论成功")
                // RESULT_OK tells the caller that a comment was added.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
