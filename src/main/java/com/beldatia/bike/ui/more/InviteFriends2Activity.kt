/*
 * Shows the user's invite reward and own invite code, lets them bind a friend's code, and shares
 * an invite link. onCreate wires three click handlers, then calls getData, which fetches invite
 * info for the stored user id and fills the views. The money field is shared between getData and
 * the share handler. getNow submits a code and, on success, calls getData again, so whether the
 * input is locked is always decided by the server's reply.
 */
package com.beldatia.bike.ui.more

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import com.share.utils.ShareUtils
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class InviteFriends2Activity : TitleActivity() {

    /**
     * Holds the reward amount from the last successful getData. It stays "0" until then, and the
     * share text uses it as it stands.
     */
    private var money = "0"
    /**
     * Read from shared preferences on first access, then reused for every request and for the
     * share link.
     */
    private val userId: String by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.beldatia.bike.R.layout.activity_invite_friends2)
        setTitle("邀请好友")

        findViewById<TextView>(R.id.action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val code = findViewById<EditText>(R.id.et_invite_code).getText().toString()
                // Trimming means a code made only of spaces counts as empty and is rejected before
                // any request is sent.
                val string = code.trim()
                if (TextUtils.isEmpty(string)) {
                    toast("邀请码不能为空！")
                } else {
                    getNow(string)
                }
            }
        })

        findViewById<TextView>(R.id.action_invite).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The body uses the current money value, and the link is INVITE_URL with userId
                // appended directly.
                ShareUtils.share(
                    this@InviteFriends2Activity,
                    "一骑绝尘，追逐前方最美的风景，遇见另一个自己。",
                    "送你" + money + "元红包，快去注册一起骑游吧！",
                    ApiEndpoints.INVITE_URL + userId)
            }
        })

        findViewById<TextView>(R.id.tv_users).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity<MyInvitePeoplesActivity>()
            }
        })

        showLoading()
        getData()
    }

    fun getData() {
        HttpManager.getInviteInfo(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@InviteFriends2Activity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                // A null payload leaves every view as it was, including whether the code input is
                // enabled.
                if (data != null) {
                    findViewById<TextView>(R.id.tv_money).setText(
                        String.format("输入朋友的邀请码，互赠红包%s元", data.optString("red")))
                    // Both the label above and this field read the same "red" key, so the shown
                    // amount and the shared amount match.
                    money = data.optString("red")
                    val exclusive = data.optString("exclusive")
                    findViewById<TextView>(R.id.tv_invite_code).setText(
                        String.format("您的专属邀请码为:%s", exclusive))
                    val type = data.optInt("type")
                    val invite = data.optString("invite")
                    // type 1: an invite code has already been bound, so input is locked
                    if (type == 1) {
                        findViewById<TextView>(R.id.action).setEnabled(false)
                        findViewById<EditText>(R.id.et_invite_code).setEnabled(false)
                        findViewById<EditText>(R.id.et_invite_code).setText(
                            String.format("您已被邀请,邀请码为:%s", invite))
                        findViewById<TextView>(R.id.tv_tip1).setVisibility(View.VISIBLE)
                        val name = data.optString("name")
                        val s = String.format("%s已成为您的邀请人", name)
                        // colours the fixed 8-character suffix after the name
                        findViewById<TextView>(R.id.tv_tip1).setText(
                            SpanBuilder(s)
                                .color(this@InviteFriends2Activity, s.length - 8, s.length, com.beldatia.bike.R.color.textColor66)
                                .build())
                    } else {
                        // Any type other than 1 clears the field, re-enables input and hides the
                        // tip. So after a reload, an account that is still unbound gets an empty,
                        // editable box.
                        findViewById<EditText>(R.id.et_invite_code).setText("")
                        findViewById<TextView>(R.id.action).setEnabled(true)
                        findViewById<EditText>(R.id.et_invite_code).setEnabled(true)
                        findViewById<TextView>(R.id.tv_tip1).setVisibility(View.GONE)
                    }
                }
            }
        })
    }

    /**
     * The response data is ignored. Only a successful reply triggers getData, and it is the
     * refreshed type that then locks or unlocks the input.
     */
    private fun getNow(content: String) {
        showLoading()
        HttpManager.getInviteMoney(userId, content).subscribe(object : ResultDataSubscriber<JsonObject>(this@InviteFriends2Activity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                getData()
            }
        })
    }
}
