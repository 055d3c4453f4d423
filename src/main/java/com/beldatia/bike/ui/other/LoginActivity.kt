/*
 * Signs in with a phone number and an SMS code. login validates both and calls the server. When a
 * UserInfo comes back, it writes the user's id, token, profile and status fields into SPUtils
 * under SpKeys, sets IS_LOGIN, and returns RESULT_OK to callers that started it for a result, such
 * as the comment flow in UserMainActivity.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.UserInfo
import com.beldatia.bike.utils.AppConstants.SpKeys
import com.beldatia.bike.utils.checkedPhone
import com.beldatia.bike.utils.sendSmsCode
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.toast

/**
 * 登录：手机号 + 短信验证码
 */
class LoginActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title = "登录"

        tv_get_code.setOnClickListener { sendSmsCode(et_phone) }
        action_login.setOnClickListener { login() }
    }

    private fun login() {
        // An invalid phone stops the attempt here, before the code is checked.
        val phone = checkedPhone(et_phone) ?: return
        val code = et_code.text.toString().trim()
        if (code.isEmpty()) {
            toast("请输入验证码！")
            return
        }
        showLoading()
        HttpManager.login(phone, code).subscribe(object : ResultDataSubscriber<UserInfo>(this@LoginActivity) {
            override fun onSuccess(msg: String?, data: UserInfo?) {
                // A success with null data neither saves anything nor closes the screen.
                data?.let {
                    // 保存登录信息，退出登录或 token 失效时再清除
                    SPUtils.instance()
                            .put(SpKeys.USER_ID, it.id)
                            .put(SpKeys.TOKEN, it.token!!)
                            .put(SpKeys.PHONE, it.phone!!)
                            .put(SpKeys.nameKey(), it.nickName!!)
                            .put(SpKeys.avatarKey(), it.headPortraitUrl!!)
                            .put(SpKeys.IS_CERTIFIED, it.realNameAuthStatus == 3)
                            .put(SpKeys.CERTIFICATION_STATUS, it.realNameAuthStatus!!)
                            .put(SpKeys.DEPOSIT_STATUS, it.depositStatus!!)
                            .put(SpKeys.IS_LOGIN, true)
                            .commit()
                    // Everything is committed before finishing. The caller therefore sees IS_LOGIN
                    // as true, and IS_CERTIFIED derived from realNameAuthStatus == 3, when it
                    // handles the result.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }
}
