/*
 * Builds the "more" menu screen: shows the app version and service phone number and routes each
 * row to another screen. The three text pages share WebViewExActivity and differ only in the url
 * and title extras. The service row dials LQApplication.servicePhone, and the version row starts a
 * manual update check for this package. Logging out asks for confirmation, then clears the stored
 * session and returns to the caller with a logout result.
 */
package com.beldatia.bike.ui.more

import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.getVersionName
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants.RequestCodes
import com.beldatia.bike.utils.AppConstants.SpKeys
import kotlinx.android.synthetic.main.activity_more.*
import org.jetbrains.anko.startActivity

class MoreActivity : TitleActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        title = "更多"
        // The installed version name gets a "v" prefix.
        val version = StringBuilder("v")
                .append(getVersionName(this))
                .toString()

        tv_version.text = version

        tv_service_phone.text = LQApplication.servicePhone

        mineRescueView.setOnClickListener {
            startActivity<RescueListActivity>()
        }

        guideView.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_1_URL, "title" to "操作指南")
        }

        shareGiftView.setOnClickListener {
            startActivity<InviteFriends2Activity>()
        }

        userGuideView.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_3_URL, "title" to "用户协议")
        }

        aboutUsView.setOnClickListener {
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_2_URL, "title" to "关于我们")
        }

        feedbackView.setOnClickListener {
            startActivity<FeedbackActivity>()
        }

        platformServiceView.setOnClickListener {
            callPhone(LQApplication.servicePhone)
        }

        action_login_out.setOnClickListener {
            val dialog = ConfirmDialog("你确定要退出登录吗")
            dialog.show(supportFragmentManager, "tip")
            // The listener is attached after show, but it only runs once the user taps confirm.
            dialog.setOnSureClickListener {
               dialog.dismiss()
               // clear the stored login data
               SPUtils.instance().remove(SpKeys.USER_ID)
                        .remove(SpKeys.TOKEN)
                        .remove(SpKeys.PHONE)
                        .remove(SpKeys.nameKey())
                        .remove(SpKeys.avatarKey())
                        .remove(SpKeys.IS_CERTIFIED)
                        .remove(SpKeys.DEPOSIT_STATUS)
                        .remove(SpKeys.cityKey())
                        .remove(SpKeys.IS_LOGIN)
                        .commit()

                // The result is set before onBackPressed finishes this screen, so the caller gets
                // RequestCodes.LOGOUT as its result code and can react to the logout.
                setResult(RequestCodes.LOGOUT)
                onBackPressed()
            }
        }

        action_version.setOnClickListener {
            UpdateHelper.getInstance()
                    .manualUpdate(packageName)
        }
    }
}
