/*
 * Collects a name and ID card number, checks them locally (name not empty, ID card validated by
 * IdCardUtils, birthday no later than a cutoff 16 years before today), then submits them with
 * HttpManager.chinaCertification. On success the returned real-name status is saved in SPUtils.
 * The next screen is then chosen from the saved flags: login if not logged in, otherwise phone
 * binding, pending-review notice, real-name certification or deposit payment. When no phone is
 * saved, that choice waits on a second request, getBindPhoneState. The host activity is finished
 * at the end of the success handler.
 */
package com.beldatia.bike.certification

import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.rx.ServerTime
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.formatDate
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.UserInfo
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import com.beldatia.bike.utils.AppConstants.RequestCodes
import com.beldatia.bike.utils.AppConstants.SpKeys
import com.beldatia.bike.utils.IdCardUtils
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_china_certification.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.toast

class ChinaCertificationFragment : BaseFragment() {

    /**
     * Read once when the fragment is created, so the age cutoff uses creation time, not click
     * time; a value of 0 or less falls back to the device clock in certification().
     */
    private val nowTime = ServerTime.now()
    /**
     * Resolved on the first submit, from the user id saved in SPUtils.
     */
    private val userId by lazy { SPUtils.instance().getString(SpKeys.USER_ID) }

    override fun contentViewId() = R.layout.fragment_china_certification

    override fun onFirstVisibleToUser() {
        // The button does nothing until the fragment first becomes visible and this listener is
        // attached.
        action_sure.setOnClickListener { certification() }
    }

    /**
     * 确认认证
     */
    private fun certification() {
        val name = et_name.text.toString()
        if (name.isEmpty()) {
            activity.toast("姓名不能为空！")
            return
        }

        // Uppercased before both validation and submission, so a lowercase letter is checked and
        // sent in upper case.
        val idCard = et_idCard.text.toString().toUpperCase()
        // 校验身份证号码
        val message = IdCardUtils.idValidated(idCard)
        // A null or empty message means the number passed; any other text is shown and the submit
        // stops.
        if (!message.isNullOrEmpty()) {
            activity.toast(message)
            return
        }

        // Cutoff date: today's date 16 years back, with the hour, minute and second cleared. For
        // example, day D of year Y gives day D of year Y-16 at 00:00.
        val dateC = Calendar.getInstance()
        dateC.timeInMillis = if (nowTime <= 0) System.currentTimeMillis() else nowTime
        val y = dateC.get(Calendar.YEAR)
        dateC.set(Calendar.HOUR_OF_DAY, 0)
        dateC.set(Calendar.MINUTE, 0)
        dateC.set(Calendar.SECOND, 0)
        dateC.set(Calendar.YEAR, y - 16) // 16周岁
        val m = formatDate(dateC.timeInMillis)
        val b = IdCardUtils.birthday(idCard)
        log(this@ChinaCertificationFragment, "------m----->$m----b--->$b")
        // A birthday after the cutoff means the user is younger than 16 and is rejected. A
        // birthday equal to the cutoff passes.
        if (b > m) {
            activity.toast("按照法律规定，16周岁以下禁止骑车")
            return
        }

        showLoading()

        HttpManager.chinaCertification(name, idCard, userId)
                .subscribe(object : ResultDataSubscriber<UserInfo>(this@ChinaCertificationFragment) {
                    override fun onSuccess(msg: String?, userInfo: UserInfo?) {
                        // If userInfo is null, the flags saved earlier stay and drive the routing
                        // below. Status 3 counts as certified. The !! throws if the status is
                        // null.
                        userInfo?.let {
                            SPUtils.instance()
                                    // 是否已认证
                                    .put(SpKeys.IS_CERTIFIED, userInfo.realNameAuthStatus == 3)
                                    // 认证状态
                                    .put(SpKeys.CERTIFICATION_STATUS, userInfo.realNameAuthStatus!!)
                                    .commit()
                        }
                        // 已登录则继续检查手机号、认证和押金状态，否则去登录
                        if (SPUtils.instance().getBoolean(SpKeys.IS_LOGIN)) {
                            System.err.println("${this@ChinaCertificationFragment}-----------checkLogin--------------")
                            // Routing happens only when the host is a BaseActivity. Otherwise
                            // nothing is launched and the activity is just finished at the end.
                            val hostActivity = activity
                            if (hostActivity is BaseActivity) {
                                val phone = SPUtils.instance().getString(SpKeys.PHONE)
                                val uid = SPUtils.instance().getString(SpKeys.USER_ID)
                                // With no saved phone, the server decides. isphone 2 means a phone
                                // is bound: it is saved, the host is finished and the same
                                // certification and deposit checks as the else branch run,
                                // launched from the host activity. Any other value opens
                                // BindPhoneActivity.
                                if (phone.isEmpty()) {
                                    HttpManager.getBindPhoneState(uid)
                                            .subscribe(object : ResultDataSubscriber<JsonObject>(hostActivity) {
                                                override fun onSuccess(msg: String?, data: JsonObject?) {
                                                    if (data != null) {
                                                        val isPhone = data.optInt("isphone")
                                                        val savedPhone = data.optString("phone")
                                                        if (isPhone == 2) {
                                                            // 已绑定手机号
                                                            SPUtils.instance().put(SpKeys.PHONE, savedPhone).commit()
                                                            hostActivity.finish()
                                                            if (SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED)) {
                                                                // A deposit status of 2 counts as paid; any other
                                                                // value opens the deposit screen.
                                                                if (SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS) != 2)
                                                                    hostActivity.startActivityForResult<PayDepositActivity>(RequestCodes.PAY_DEPOSIT)
                                                            } else {
                                                                // Status 2 is treated as under review, so only a
                                                                // notice is shown; any other uncertified status
                                                                // reopens real-name certification.
                                                                if (SPUtils.instance().getInt(SpKeys.CERTIFICATION_STATUS) == 2) {
                                                                    hostActivity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                                                                } else {
                                                                    hostActivity.startActivityForResult<RealNameCertificationActivity>(RequestCodes.REAL_NAME_CERTIFICATION)
                                                                }
                                                            }
                                                        } else {
                                                            // 未绑定手机号
                                                            hostActivity.startActivity<BindPhoneActivity>()
                                                        }
                                                    }
                                                }
                                            })
                                } else {
                                    // With a phone already saved, routing runs at once. Screens
                                    // are started from the fragment, not the host activity.
                                    if (SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED)) {
                                        if (SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS) != 2)
                                            startActivityForResult<PayDepositActivity>(RequestCodes.PAY_DEPOSIT)
                                    } else {
                                        if (SPUtils.instance().getInt(SpKeys.CERTIFICATION_STATUS) == 2) {
                                            activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                                        } else {
                                            startActivityForResult<RealNameCertificationActivity>(RequestCodes.REAL_NAME_CERTIFICATION)
                                        }
                                    }
                                }
                            }
                        } else {
                            // Not logged in: the login screen is opened, whatever status was just
                            // saved.
                            startActivityForResult<LoginActivity>(RequestCodes.LOGIN)
                        }
                        // Runs on every success path right after the routing above, including
                        // while the bind-phone request may still be pending.
                        activity.finish()  // 本页同时必须关闭
                    }
                })
    }
}
