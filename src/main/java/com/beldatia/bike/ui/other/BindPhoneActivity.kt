package com.beldatia.bike.ui.other

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.ValidateUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants.SpKeys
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

        tv_get_code.setOnClickListener {
            val phone = checkedPhone() ?: return@setOnClickListener
            showLoading()
            HttpManager.sendSms(phone, 0).subscribe(object : ResultDataSubscriber<String>(this@BindPhoneActivity) {
                override fun onSuccess(msg: String?, data: String?) {
                    toast(msg ?: "验证码已发送")
                }
            })
        }
        action_sure.setOnClickListener { bindPhone() }
    }

    private fun checkedPhone(): String? {
        val phone = et_phone.text.toString().trim()
        if (phone.isEmpty()) {
            toast("请输入手机号！")
            return null
        }
        if (!ValidateUtils.isMobile(phone)) {
            toast("请输入正确的手机号！")
            return null
        }
        return phone
    }

    private fun bindPhone() {
        val phone = checkedPhone() ?: return
        val code = et_code.text.toString().trim()
        if (code.isEmpty()) {
            toast("请输入验证码！")
            return
        }
        showLoading()
        HttpManager.bindPhone(phone, code, userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@BindPhoneActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                SPUtils.instance().put(SpKeys.PHONE, phone).commit()
                toast(msg ?: "绑定成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
}
