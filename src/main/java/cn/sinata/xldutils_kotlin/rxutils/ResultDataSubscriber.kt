package cn.sinata.xldutils_kotlin.rxutils

import android.content.Context
import android.content.Intent
import android.widget.Toast
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.receivers.Receivers
import cn.sinata.xldutils_kotlin.rx.ServerTime
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 接口请求的订阅者：code 为 0 时回调 onSuccess，否则走 onFailure → onError(code, msg)，默认提示错误信息。
 * 收到结果或出错时关闭宿主的加载框并结束刷新；code 为 10000（登录失效）时发出登录失效广播。
 */
abstract class ResultDataSubscriber<T> private constructor(private val activity: BaseActivity?, private val fragment: BaseFragment?) :
        DisposableSubscriber<ResultData<T>>() {

    constructor(activity: BaseActivity?) : this(activity, null)

    constructor(fragment: BaseFragment) : this(null, fragment)

    private val context: Context?
        get() = activity ?: fragment?.activity

    abstract fun onSuccess(msg: String?, data: T?)

    override fun onNext(t: ResultData<T>) {
        ServerTime.update(t.sys)
        finishLoading()
        if (t.code == 0) {
            onSuccess(t.msg, t.data)
        } else {
            if (t.code == TOKEN_INVALID) {
                context?.sendBroadcast(Intent(Receivers.ACTION_TOKEN_INVALID))
            }
            onFailure(t.code, t.msg ?: "")
        }
    }

    override fun onError(t: Throwable) {
        finishLoading()
        if (t is ApiException) {
            onFailure(t.code, t.message ?: "")
        } else {
            onFailure(-1, "网络异常，请稍后重试")
        }
    }

    override fun onComplete() {
    }

    open fun onFailure(code: Int, msg: String) {
        onError(code, msg)
    }

    /**
     * 默认提示错误信息（showToast 为 true 时）。
     */
    open fun onError(code: Int, msg: String) {
        val context = context
        if (showToast() && context != null && msg.isNotEmpty()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    open fun showToast(): Boolean = true

    private fun finishLoading() {
        activity?.dismissDialog()
        (activity as? RecyclerActivity)?.setRefreshing(false)
        fragment?.dismissDialog()
        if (fragment is RecyclerFragment && fragment.view != null) {
            fragment.setRefreshing(false)
        }
    }

    companion object {
        /** 登录失效 */
        const val TOKEN_INVALID = 10000
    }
}
