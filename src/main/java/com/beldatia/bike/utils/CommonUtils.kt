/*
 * Shared Kotlin helpers: small string, URI, list and file conversions, plus gate functions that
 * let an Activity or Fragment run a callback only after the user state stored in SPUtils shows
 * login, a bound phone, real-name certification and a paid deposit. Each gate reads the stored
 * flags as it runs. When a step is missing, it opens the matching screen with a code from
 * RequestCodes or shows a toast, and the callback is not run. Only the phone check can call the
 * server, through HttpManager.getBindPhoneState, and it caches the returned phone in SPUtils so
 * later checks pass locally.
 */
package com.beldatia.bike.utils

import android.app.Activity
import android.net.Uri
import android.support.v4.app.Fragment
import android.widget.EditText
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.ValidateUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import com.beldatia.bike.utils.AppConstants.RequestCodes
import com.beldatia.bike.utils.AppConstants.SpKeys
import java.io.File
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

fun formatHHMM(time: String?) = ((time
        ?: "").let { if (it.length == 5 || it.indexOf(":") != 1) it else "" + it })

/**
 * A null receiver parses an empty string instead of failing, so callers always get a non-null Uri.
 */
fun String?.toImageUri(): Uri = if (this == null) Uri.parse("") else Uri.parse(this)

/**
 * True for a null reference or for a list with zero elements; only ArrayList receivers get this
 * extension.
 */
fun ArrayList<*>?.isNullOrEmpty(): Boolean {
    return this == null || isEmpty()
}

fun money2(money: Double): String {
    return String.format("", money)
}

val File.suffix: String
    get() {
        // Directories and paths with no file give an empty string; otherwise the text after the
        // last dot, so archive.tar.gz gives gz, and both report and report. give an empty string.
        return if (!isFile) "" else {
            val name = name
            if (name.contains(".")) name.substring(name.lastIndexOf(".") + 1) else ""
        }
    }


// 打开图片裁剪页面并等待返回结果
fun Activity.cropImage(filePath: String, requestCode: Int, mode: Int = 0, scale: Float = 1f) {
    // Path, crop mode and scale travel as extras, and the cropped result comes back to
    // onActivityResult under requestCode.
    startActivityForResult<CropImageActivity>(requestCode, CropImageActivity.PATH to filePath, CropImageActivity.MODE to mode, CropImageActivity.SCALE to scale)
}

fun Activity.checkLogin(login: () -> Unit) {
    // Login is read from the IS_LOGIN flag; without it LoginActivity opens with RequestCodes.LOGIN
    // and the callback is not run here.
    if (SPUtils.instance().getBoolean(SpKeys.IS_LOGIN)) login()
    else startActivityForResult<LoginActivity>(RequestCodes.LOGIN)
}

fun Fragment.checkLogin(login: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.IS_LOGIN)) {
        System.err.println("$this-----------checkLogin--------------")
        login()
    } else {
        // The request starts through the Fragment itself, so the result is delivered to this
        // Fragment's onActivityResult.
        startActivityForResult(activity.intentFor<LoginActivity>(), RequestCodes.LOGIN)
    }
}

fun Activity.checkAuth(auth: () -> Unit) {
    // Three outcomes: certified runs auth, CERTIFICATION_STATUS 2 shows the under-review toast,
    // and any other value opens RealNameCertificationActivity.
    if (SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED)) auth()
    else if (SPUtils.instance().getInt(SpKeys.CERTIFICATION_STATUS) == 2) {
        toast("您的认证资料正在审核中，请等待审核通过后再试！")
    } else startActivityForResult<RealNameCertificationActivity>(RequestCodes.REAL_NAME_CERTIFICATION)
}

fun Fragment.checkAuth(auth: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED)) auth()
    else if (SPUtils.instance().getInt(SpKeys.CERTIFICATION_STATUS) == 2) {
        activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
    } else startActivityForResult(activity.intentFor<RealNameCertificationActivity>(), RequestCodes.REAL_NAME_CERTIFICATION)
}

fun Activity.checkDeposit(deposit: () -> Unit) {
    // Only DEPOSIT_STATUS 2 counts as paid; every other value opens PayDepositActivity.
    if (SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS) == 2) deposit()
    else startActivityForResult<PayDepositActivity>(RequestCodes.PAY_DEPOSIT)
}

fun Fragment.checkDeposit(deposit: () -> Unit) {
    if (SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS) == 2) deposit()
    else startActivityForResult(activity.intentFor<PayDepositActivity>(), RequestCodes.PAY_DEPOSIT)
}

// 依次检查登录、绑定手机、实名认证和押金，全部通过后执行 allPass
fun Activity.allCheck(allPass: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.IS_LOGIN)) {
        // When the user is logged in but this is not a BaseActivity, nothing happens at all, since
        // every later step sits inside this type check.
        if (this is BaseActivity) {
            val phone: String = SPUtils.instance().getString(SpKeys.PHONE)
            val userId: String = SPUtils.instance().getString(SpKeys.USER_ID)
            if (phone.isEmpty()) {
                // An empty stored phone hands the rest of the flow, including allPass, to
                // BindPhoneActivitySubscriber2; the certification and deposit checks below run
                // here only when a phone is already stored.
                HttpManager.getBindPhoneState(userId).subscribe(BindPhoneActivitySubscriber2(this, this, this, this, allPass))
            } else if (SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED)) if (SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS) == 2) allPass() else startActivityForResult<PayDepositActivity>(RequestCodes.PAY_DEPOSIT)
            else if (SPUtils.instance().getInt(SpKeys.CERTIFICATION_STATUS) == 2) toast("您的认证资料正在审核中，请等待审核通过后再试！") else startActivityForResult<RealNameCertificationActivity>(RequestCodes.REAL_NAME_CERTIFICATION)
        }
    } else startActivityForResult<LoginActivity>(RequestCodes.LOGIN)
}

fun Fragment.allCheck(allPass: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.IS_LOGIN)) {
        System.err.println("$this-----------checkLogin--------------")
        // The safe call skips every step when the Fragment has no Activity.
        this.activity?.apply host@{
            if (this is BaseActivity) {
                val phone: String = SPUtils.instance().getString(SpKeys.PHONE)
                val userId: String = SPUtils.instance().getString(SpKeys.USER_ID)
                if (phone.isEmpty()) {
                    // Inside apply, this is the host BaseActivity, passed three times, while
                    // this@allCheck passes the Fragment itself.
                    HttpManager.getBindPhoneState(userId).subscribe(BindPhoneFragmentSubscriber(this, this, this, this@allCheck, allPass))
                } else if (SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED)) if (SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS) == 2) allPass() else this@allCheck.startActivityForResult(this@allCheck.activity.intentFor<PayDepositActivity>(), RequestCodes.PAY_DEPOSIT)
                else if (SPUtils.instance().getInt(SpKeys.CERTIFICATION_STATUS) == 2) this@allCheck.activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                else this@allCheck.startActivityForResult(this@allCheck.activity.intentFor<RealNameCertificationActivity>(), RequestCodes.REAL_NAME_CERTIFICATION)
            }
        }
    } else startActivityForResult(activity.intentFor<LoginActivity>(), RequestCodes.LOGIN)
}

fun Activity.bindPhone(bind: () -> Unit) {
    if (this is BaseActivity) {
        val phone: String = SPUtils.instance().getString(SpKeys.PHONE)
        val userId: String = SPUtils.instance().getString(SpKeys.USER_ID)
        if (phone.isEmpty()) {
            // The server decides: isphone 2 caches the returned phone and runs bind, and any other
            // value opens BindPhoneActivity without a request code, so no result returns here; a
            // null data body does nothing.
            HttpManager.getBindPhoneState(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@bindPhone) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    data?.apply {
                        val isPhone: Int = this.optInt("isphone")
                        val phone = this.optString("phone")
                        if (isPhone == 2) {
                            // Caching the phone makes later gates take the local branch and skip
                            // this request.
                            SPUtils.instance().put(SpKeys.PHONE, phone).commit()
                            bind()
                        } else this@bindPhone.startActivity<BindPhoneActivity>()
                    }
                }
            })
        } else {
            bind()
        }
    }
}

fun Fragment.bindPhone(bind: () -> Unit) {
    this.activity?.apply host@{
        if (this is BaseActivity) {
            val phone: String = SPUtils.instance().getString(SpKeys.PHONE)
            val userId: String = SPUtils.instance().getString(SpKeys.USER_ID)
            if (phone.isEmpty()) {
                // Same flow as the Activity version, but the subscriber and BindPhoneActivity are
                // tied to the host Activity labelled host.
                HttpManager.getBindPhoneState(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@host) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.apply {
                            val isPhone: Int = this.optInt("isphone")
                            val phone = this.optString("phone")
                            if (isPhone == 2) {
                                SPUtils.instance().put(SpKeys.PHONE, phone).commit()
                                bind()
                            } else this@host.startActivity<BindPhoneActivity>()
                        }
                    }
                })
            } else {
                bind()
            }
        }
    }
}

/**
 * 手机号为空或格式不对时提示并返回 null
 */
fun Activity.checkedPhone(input: EditText): String? {
    // Trimming first means input made only of spaces counts as empty rather than malformed.
    val phone = input.text.toString().trim()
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

/**
 * 输入的手机号合格时发送验证码
 */
fun BaseActivity.sendSmsCode(input: EditText) {
    // Returns quietly, since checkedPhone has already shown its toast.
    val phone = checkedPhone(input) ?: return
    showLoading()
    HttpManager.sendSms(phone, 0).subscribe(object : ResultDataSubscriber<String>(this@sendSmsCode) {
        override fun onSuccess(msg: String?, data: String?) {
            // Shows the server message and falls back to a fixed sent notice when it is null.
            toast(msg ?: "验证码已发送")
        }
    })
}
