/*
 * Shows the user's current phone number and a notice whose embedded customer-service number is a
 * tappable span that dials it, while a button opens ModifyPhoneActivity with request code 4.
 * Because the number is read in onResume, it is shown again whenever the screen returns to the
 * foreground.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.helpers.SPUtils

import com.beldatia.bike.R
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.ui.mine.ModifyPhoneActivity
import com.beldatia.bike.utils.AppConstants

import kotlinx.android.synthetic.main.activity_my_phone.*

import org.jetbrains.anko.startActivityForResult

class MyPhoneActivity : TitleActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_phone)
        title = "手机号"


        // LQApplication.servicePhone must be non-null here, since the span range below
        // dereferences it with !!, which throws on null.
        val msg = String.format("·只支持修改到未注册的手机号；如新手机号已注册，请联系客服%s解决", LQApplication.servicePhone)
        val ssb = SpannableStringBuilder(msg)
        // the customer service number sits just before the last two characters
        ssb.setSpan(ContextClickableSpan(this), msg.length - 2 - LQApplication.servicePhone!!.length, msg.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_info.setText(ssb)
        //要让点击事件有效果就要加上这一句，否则点击事件无效
        tv_info.movementMethod = LinkMovementMethod.getInstance()

        btn_action.setOnClickListener {
            startActivityForResult<ModifyPhoneActivity>(4)
        }

    }

    override fun onResume() {
        super.onResume()
        // This is read on every resume, not once in onCreate.
        val phone = SPUtils.instance().getString(AppConstants.SpKeys.PHONE)
        tv_content.text = String.format("当前手机号为%s", phone)
    }

    /**
     * Keeps the context so it can resolve the accent colour and start the call.
     */
    private class ContextClickableSpan(val context: Context) : ClickableSpan() {

        /**
         * 每一个 Span 被点击的时候调用
         */
        override fun onClick(widget: View?) {
            log("-----onClick--")
            // Dialing happens only when the span was created with an Activity context.
            if (context is Activity) {
                context.callPhone(LQApplication.servicePhone)
            }

        }

        /**
         * 每个 span 的字体属性
         *
         * @param ds 给出的对应于ClickableSpan 的文本的画笔，对这个画笔进行设置就可以得到你想要的文本风格了。
         */
        override fun updateDrawState(ds: TextPaint?) {

            // A null paint is skipped by the safe calls.
            ds?.setColor(ContextCompat.getColor(context, R.color.colorAccent))
            ds?.setUnderlineText(false)//去掉下划线

        }
    }
}
