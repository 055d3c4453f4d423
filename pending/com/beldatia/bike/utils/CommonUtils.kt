package com.beldatia.bike.utils

import android.app.Activity
import android.net.Uri
import android.support.v4.app.Fragment
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.b.a.o
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import com.beldatia.bike.utils.Const.RequestCodes
import com.beldatia.bike.utils.Const.SpKeys
import java.io.File
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

fun formatHHMM(time: String?) = ((time
        ?: "").let { if (it.length == 5 || it.indexOf(":") != 1) it else "" + it })

fun String?.toImageUri(): Uri = if (this == null) Uri.parse("") else Uri.parse(this)

fun ArrayList<*>?.isNullOrEmpty(): Boolean {
    return this == null || isEmpty()
}

fun money2(money: Double): String {
    return String.format("", money)
}

val File.suffix: String
    get() {
        return if (!isFile) "" else {
            val name = name
            if (name.contains(".")) name.substring(name.lastIndexOf(".") + 1) else ""
        }
    }


// 打开图片裁剪页面并等待返回结果
fun Activity.cropImage(filePath: String, requestCode: Int, mode: Int = 0, scale: Float = 1f) {
    startActivityForResult<CropImageActivity>(requestCode)
}

fun Activity.checkLogin(login: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.login)) login()
    else startActivityForResult<LoginActivity>(RequestCodes.login)
}

fun Fragment.checkLogin(login: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.login)) {
        System.err.println("$this-----------checkLogin--------------")
        login()
    } else {
        startActivityForResult(activity.intentFor<LoginActivity>(), RequestCodes.login)
    }
}

fun Activity.checkAuth(auth: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.auth)) auth()
    else if (SPUtils.instance().getInt(SpKeys.authState) == 2) {
        toast("您的认证资料正在审核中，请等待审核通过后再试！")
    } else startActivityForResult<RealNameCertificationActivity>(RequestCodes.realName)
}

fun Fragment.checkAuth(auth: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.auth)) auth()
    else if (SPUtils.instance().getInt(SpKeys.authState) == 2) {
        activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
    } else startActivityForResult(activity.intentFor<RealNameCertificationActivity>(), RequestCodes.realName)
}

fun Activity.checkDeposit(deposit: () -> Unit) {
    if (SPUtils.instance().getInt(SpKeys.deposit) == 2) deposit()
    else startActivityForResult<PayDepositActivity>(RequestCodes.payDeposit)
}

fun Fragment.checkDeposit(deposit: () -> Unit) {
    if (SPUtils.instance().getInt(SpKeys.deposit) == 2) deposit()
    else startActivityForResult(activity.intentFor<PayDepositActivity>(), RequestCodes.payDeposit)
}

// 依次检查登录、绑定手机、实名认证和押金，全部通过后执行 allPass
fun Activity.allCheck(allPass: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.login)) {
        if (this is BaseActivity) {
            val phone: String = SPUtils.instance().getString(SpKeys.phone)
            val userId: String = SPUtils.instance().getString(SpKeys.userId)
            if (phone.isEmpty()) {
                HttpManager.getUserInfo(userId).subscribe(object : ResultDataSubscriber<o>(this) {
                    override fun onSuccess(msg: String?, data: o?) {
                        data?.apply {
                            val isPhone: Int = this.optInt("isphone")
                            val phone = this.optString("phone")

                            if (isPhone == 2) {
                                SPUtils.instance().putString(SpKeys.phone, phone).commit()
                                finish()
                                if (SPUtils.instance().getBoolean(SpKeys.auth)) if (SPUtils.instance().getInt(SpKeys.deposit) == 2) allPass() else this@allCheck.startActivityForResult<PayDepositActivity>(RequestCodes.payDeposit)
                                else if (SPUtils.instance().getInt(SpKeys.authState) == 2) this@allCheck.toast("您的认证资料正在审核中，请等待审核通过后再试！") else this@allCheck.startActivityForResult<RealNameCertificationActivity>(RequestCodes.realName)
                            } else this@allCheck.startActivity<BindPhoneActivity>()

                        }
                    }
                })
            } else if (SPUtils.instance().getBoolean(SpKeys.auth)) if (SPUtils.instance().getInt(SpKeys.deposit) == 2) allPass() else startActivityForResult<PayDepositActivity>(RequestCodes.payDeposit)
            else if (SPUtils.instance().getInt(SpKeys.authState) == 2) toast("您的认证资料正在审核中，请等待审核通过后再试！") else startActivityForResult<RealNameCertificationActivity>(RequestCodes.realName)
        }
    } else startActivityForResult<LoginActivity>(RequestCodes.login)
}

fun Fragment.allCheck(allPass: () -> Unit) {
    if (SPUtils.instance().getBoolean(SpKeys.login)) {
        System.err.println("$this-----------checkLogin--------------")
        this.activity?.apply host@{
            if (this is BaseActivity) {
                val phone: String = SPUtils.instance().getString(SpKeys.phone)
                val userId: String = SPUtils.instance().getString(SpKeys.userId)
                if (phone.isEmpty()) {
                    HttpManager.getUserInfo(userId).subscribe(object : ResultDataSubscriber<o>(this) {
                        override fun onSuccess(msg: String?, data: o?) {
                            data?.apply {
                                val isPhone: Int = this.optInt("isphone")
                                val phone = this.optString("phone")

                                if (isPhone == 2) {
                                    SPUtils.instance().putString(SpKeys.phone, phone).commit()
                                    finish()
                                    if (SPUtils.instance().getBoolean(SpKeys.auth)) if (SPUtils.instance().getInt(SpKeys.deposit) == 2) allPass() else this@allCheck.startActivityForResult(this@allCheck.activity.intentFor<PayDepositActivity>(), RequestCodes.payDeposit)
                                    else if (SPUtils.instance().getInt(SpKeys.authState) == 2) this@allCheck.activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                                    else this@allCheck.startActivityForResult(this@allCheck.activity.intentFor<RealNameCertificationActivity>(), RequestCodes.realName)
                                } else this@host.startActivity<BindPhoneActivity>()

                            }
                        }
                    })
                } else if (SPUtils.instance().getBoolean(SpKeys.auth)) if (SPUtils.instance().getInt(SpKeys.deposit) == 2) allPass() else this@allCheck.startActivityForResult(this@allCheck.activity.intentFor<PayDepositActivity>(), RequestCodes.payDeposit)
                else if (SPUtils.instance().getInt(SpKeys.authState) == 2) this@allCheck.activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                else this@allCheck.startActivityForResult(this@allCheck.activity.intentFor<RealNameCertificationActivity>(), RequestCodes.realName)
            }
        }
    } else startActivityForResult(activity.intentFor<LoginActivity>(), RequestCodes.login)
}

fun Activity.bindPhone(bind: () -> Unit) {
    if (this is BaseActivity) {
        val phone: String = SPUtils.instance().getString(SpKeys.phone)
        val userId: String = SPUtils.instance().getString(SpKeys.userId)
        if (phone.isEmpty()) {
            HttpManager.getUserInfo(userId).subscribe(object : ResultDataSubscriber<o>(this) {
                override fun onSuccess(msg: String?, data: o?) {
                    data?.apply {
                        val isPhone: Int = this.optInt("isphone")
                        val phone = this.optString("phone")
                        if (isPhone == 2) {
                            SPUtils.instance().putString(SpKeys.phone, phone).commit()
                            finish()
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
            val phone: String = SPUtils.instance().getString(SpKeys.phone)
            val userId: String = SPUtils.instance().getString(SpKeys.userId)
            if (phone.isEmpty()) {
                HttpManager.getUserInfo(userId).subscribe(object : ResultDataSubscriber<o>(this) {
                    override fun onSuccess(msg: String?, data: o?) {
                        data?.apply {
                            val isPhone: Int = this.optInt("isphone")
                            val phone = this.optString("phone")
                            if (isPhone == 2) {
                                SPUtils.instance().putString(SpKeys.phone, phone).commit()
                                finish()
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
