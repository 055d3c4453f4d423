package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.os.CountDownTimer
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.d.b_2
import cn.sinata.xldutils_kotlin.helpers.f
import cn.sinata.xldutils_kotlin.helpers.i
import com.b.a.r
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_modify_phone.*
import org.b.a.ax

/**
 *
 * 更换手机
 */

class ModifyPhoneActivity : TitleActivity() {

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

        if (!i.e(phone)) {
            ax.a(this, "请输入有效的新手机号！")
            return
        }

        a()
        HttpManager.sendSmsCode(phone, 0)
                .subscribe(object : b_2<String>(this) {
                    override fun a(message: String?, t: String?) {
                        ax.a(this@ModifyPhoneActivity, message.toString())
                        tv_get_code.isEnabled = false
                        countDownTimer.start()
                    }
                })
    }

    private fun modifyPhone() {
        val oldPhone = et_old_phone.text.toString().trim()
        if (!i.e(oldPhone)) {
            ax.a(this, "请输入有效的原手机号！")
            return
        }

        val newPhone = et_phone.text.toString().trim()
        if (!i.e(newPhone)) {
            ax.a(this, "请输入有效的新手机号！")
            return
        }

        val code = et_code.text.toString().trim()
        if (code.isEmpty()) {
            ax.a(this, "验证码不能为空！")
            return
        }

        a()
        val userId = f.a.a().a(AppConstants.PrefKeys.SpKeys.token)
        HttpManager.changePhone(userId, newPhone, oldPhone, code)
                .subscribe(object : b_2<r>(this) {
                    override fun a(message: String?, t: r?) {
                        ax.a(this@ModifyPhoneActivity, message.toString())
                        f.a.a().b(AppConstants.PrefKeys.SpKeys.phone, newPhone).b()
                        finish()
                    }
                })
    }

    override fun onDestroy() {
        try {
            countDownTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    private inner class CodeCountDownTimer : CountDownTimer(60000, 1000) {

        override fun onFinish() {
            tv_get_code.text = ""
            tv_get_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_get_code.text = String.format("", millisUntilFinished / 1000)
        }
    }
}
