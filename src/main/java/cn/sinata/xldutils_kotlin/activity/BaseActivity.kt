package cn.sinata.xldutils_kotlin.activity

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import cn.sinata.xldutils_kotlin.receivers.Receivers

/**
 * 基础 Activity：加载框，以及登录失效时关闭页面的广播。
 */
open class BaseActivity : AppCompatActivity() {

    private var loadingDialog: ProgressDialog? = null
    private var closeReceiverRegistered = false
    private var destroyed = false

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isRegisterCloseBroadReceiver()) {
            registerReceiver(closeReceiver, IntentFilter(Receivers.ACTION_TOKEN_INVALID))
            closeReceiverRegistered = true
        }
    }

    /**
     * 是否注册关闭页面的广播，默认注册。
     */
    open fun isRegisterCloseBroadReceiver(): Boolean = true

    /**
     * 用户取消加载框时是否关闭页面。
     */
    protected open fun finishWhenCancelDialog(): Boolean = false

    /**
     * 显示加载框，cancelable 为 false 时返回键和点击外部都不能关闭。
     */
    fun showLoading(cancelable: Boolean = true) {
        if (isDestroy()) {
            return
        }
        val dialog = loadingDialog ?: ProgressDialog(this).apply {
            setMessage("加载中...")
            setOnCancelListener {
                if (finishWhenCancelDialog()) {
                    finish()
                }
            }
            loadingDialog = this
        }
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismissDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    fun isDestroy(): Boolean = isFinishing || destroyed

    override fun onDestroy() {
        destroyed = true
        dismissDialog()
        if (closeReceiverRegistered) {
            unregisterReceiver(closeReceiver)
            closeReceiverRegistered = false
        }
        super.onDestroy()
    }
}
