/*
 * Changes the account's phone number in two steps: an SMS code is requested for the new number,
 * then the old number, new number and code are submitted. requestCode checks the new number, calls
 * sendSms, and on success disables the code button and starts CodeCountDownTimer, which re-enables
 * it after 60 seconds. modifyPhone checks all three fields in order, stopping at the first bad
 * one, then calls updatePhone with the stored user id. On success it saves the new number and
 * closes the screen.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.os.CountDownTimer
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.ValidateUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_modify_phone.*
import org.jetbrains.anko.toast

/**
 *
 * 更换手机
 */

class ModifyPhoneActivity : TitleActivity() {

    /**
     * Created with the activity and reused for every code request. Its callbacks write to
     * tv_get_code, so onDestroy cancels it.
     */
    private val countDownTimer = CodeCountDownTimer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_modify_phone)
        setTitle("")

        tv_get_code.setOnClickListener {
            requestCode()
        }

        action_sure.setOnClickListener {
            modifyPhone()
        }
    }

    private fun requestCode() {
        val phone = et_phone.text.toString()

        if (!ValidateUtils.isMobile(phone)) {
            toast("请输入有效的新手机号！")
            return
        }

        showLoading()
        HttpManager.sendSms(phone, 0)
                .subscribe(object : ResultDataSubscriber<String>(this@ModifyPhoneActivity) {
                    override fun onSuccess(message: String?, t: String?) {
                        toast(message.toString())
                        // The button stays disabled until onFinish. A failed request skips this,
                        // so the user can retry at once.
                        tv_get_code.isEnabled = false
                        countDownTimer.start()
                    }
                })
    }

    private fun modifyPhone() {
        val oldPhone = et_old_phone.text.toString().trim()
        if (!ValidateUtils.isMobile(oldPhone)) {
            toast("请输入有效的原手机号！")
            return
        }

        val newPhone = et_phone.text.toString().trim()
        if (!ValidateUtils.isMobile(newPhone)) {
            toast("请输入有效的新手机号！")
            return
        }

        val code = et_code.text.toString().trim()
        // Only emptiness is checked here; whether the code is correct is decided by the
        // updatePhone call.
        if (code.isEmpty()) {
            toast("验证码不能为空！")
            return
        }

        showLoading()
        val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
        // The new number comes before the old one in this call.
        HttpManager.updatePhone(userId, newPhone, oldPhone, code)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@ModifyPhoneActivity) {
                    override fun onSuccess(message: String?, t: JsonObject?) {
                        toast(message.toString())
                        // The new number is committed to preferences before finish, so screens
                        // that read PHONE afterwards see it.
                        SPUtils.instance().put(AppConstants.SpKeys.PHONE, newPhone).commit()
                        finish()
                    }
                })
    }

    override fun onDestroy() {
        try {
            // Cancelling stops any further onTick or onFinish calls from touching views after the
            // activity is destroyed.
            countDownTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms, so the label updates about once per second for a
     * minute.
     */
    private inner class CodeCountDownTimer : CountDownTimer(60000, 1000) {

        override fun onFinish() {
            tv_get_code.text = ""
            tv_get_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division turns the remaining time into whole seconds, e.g. 42500 ms becomes
            // 42.
            tv_get_code.text = String.format("", millisUntilFinished / 1000)
        }
    }
}
