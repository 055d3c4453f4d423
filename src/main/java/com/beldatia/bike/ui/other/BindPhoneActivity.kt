/*
 * Binds a phone number to the stored user. The code button sends an SMS code for the typed number.
 * bindPhone validates the number and code and sends both with the USER_ID. On success it saves the
 * phone locally and returns RESULT_OK.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants.SpKeys
import com.beldatia.bike.utils.checkedPhone
import com.beldatia.bike.utils.sendSmsCode
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.jetbrains.anko.toast

/**
 * 绑定手机号
 */
class BindPhoneActivity : TitleActivity() {

    private val userId by lazy { SPUtils.instance().getString(SpKeys.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        title = "绑定手机号"

        tv_get_code.setOnClickListener { sendSmsCode(et_phone) }
        action_sure.setOnClickListener { bindPhone() }
    }

    private fun bindPhone() {
        // When checkedPhone returns null the attempt ends here and no request is made.
        val phone = checkedPhone(et_phone) ?: return
        val code = et_code.text.toString().trim()
        if (code.isEmpty()) {
            toast("请输入验证码！")
            return
        }
        showLoading()
        HttpManager.bindPhone(phone, code, userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@BindPhoneActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                // PHONE is stored only after the server accepts, so the local copy follows the
                // number the server bound.
                SPUtils.instance().put(SpKeys.PHONE, phone).commit()
                // Falls back to 绑定成功 when the server sends no message.
                toast(msg ?: "绑定成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
