/*
 * Shows the user's invite reward details and lets them either enter someone else's invite code or
 * share their own invite link. onCreate wires both buttons, shows the loading indicator and calls
 * getData, which fills every view from the returned JSON. getNow submits an entered code and, on
 * success, calls getData again, so the screen is always redrawn from the server's current state.
 * The money field links the two: getData writes it and the share button reads it.
 */
package com.beldatia.bike.ui.more

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.google.gson.JsonObject
import com.share.utils.ShareUtils
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants.SpKeys
import kotlinx.android.synthetic.main.activity_invite_friends.*
import org.jetbrains.anko.toast

class InviteFriendsActivity:BaseActivity() {
    /**
     * Read from SPUtils on first access, then reused as the id for both requests and as the suffix
     * of the shared invite URL.
     */
    private val userId by lazy {
        SPUtils.instance().getString(SpKeys.USER_ID)
    }

    /**
     * Stays "0" until the first getData succeeds, so sharing before the response arrives offers a
     * 0 yuan red packet.
     */
    private var money:String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        titleBar.setTitle("邀请有礼")
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.blue_5fa))
        titleBar.setTitleColor(R.color.white)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)

        action.setOnClickListener {
            val code = et_invite_code.text.toString().trim()
            // The input is trimmed first, so a code of only spaces is rejected here and never
            // sent.
            if (TextUtils.isEmpty(code)) {
                toast("邀请码不能为空！")
            }else{
                getNow(code)
            }
        }

        action_invite.setOnClickListener {
            ShareUtils.share(this@InviteFriendsActivity, "一骑绝尘，追逐前方最美的风景，遇见另一个自己。", "送你${money}元红包，快去注册一起骑游吧！", ApiEndpoints.INVITE_URL + userId)
        }

        showLoading()

        getData()
    }


    fun getData() {
        HttpManager.getInviteInfo(userId)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@InviteFriendsActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            val str = "${it.optString("red")}元"
                            // Only the last character, the appended "元", is resized; for red "5",
                            // str is "5元" and the size span covers index 1 to 2.
                            tv_money.text = SpanBuilder(str).size(str.length - 1, str.length, 18).build()

                            tv_invite_info.text = String.format("已成功邀请%s人，累计获得红包%s元", it.optInt("num"), it.optString("money"))

                            val code = it.optString("exclusive")
                            tv_invite_code.text = String.format("您的专属邀请码为:%s", code)

                            money = it.optString("red")
                            val reward = String.format("您将获得%s元红包奖励", money)
                            // The prefix 您将获得 and suffix 红包奖励 are both 4 characters, so the red
                            // span always covers just the amount plus 元; for "5", reward has
                            // length 10 and the span is 4 to 6.
                            tv_red_package_reward.text = SpanBuilder(reward).color(this@InviteFriendsActivity, 4, reward.length - 4, R.color.red).build()

                            val type = it.optInt("type")
                            val invite = it.optString("invite")
                            // type 1: this user has already been invited, so the code can no longer be entered
                            if(type == 1 ){
                                action.isEnabled = false
                                et_invite_code.isEnabled = false
                                et_invite_code.setText(String.format("您已被邀请,邀请码为:%s", invite))
                                tv_tip1.visibility = View.VISIBLE
                                val tip = String.format("%s已成为您的邀请人", it.optString("name"))
                                // The fixed suffix 已成为您的邀请人 is 8 characters, so only that suffix
                                // gets textColor66 and the inviter's name keeps the default
                                // colour.
                                tv_tip1.text = SpanBuilder(tip).color(this@InviteFriendsActivity, tip.length - 8, tip.length, R.color.textColor66).build()
                            }else{
                                // Every field is reset explicitly so that a repeated getData
                                // leaves the input editable and the tip hidden.
                                et_invite_code.setText("")
                                action.isEnabled = true
                                et_invite_code.isEnabled = true
                                tv_tip1.visibility = View.GONE
                            }
                        }
                    }
                })
    }

    private fun getNow(content: String) {
        showLoading()

        HttpManager.getInviteMoney(userId, content)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@InviteFriendsActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // The response body is ignored; reloading is what updates the reward text
                        // and locks the input once the code is accepted.
                        getData()
                    }
                })

    }
}
