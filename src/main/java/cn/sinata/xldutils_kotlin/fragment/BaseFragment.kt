package cn.sinata.xldutils_kotlin.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils_kotlin.activity.BaseActivity

/**
 * 基础 Fragment：加载 contentViewId 布局；视图建好且对用户可见时调用一次 onFirstVisibleToUser。
 */
abstract class BaseFragment : Fragment() {

    private var prepared = false
    private var firstVisibleCalled = false

    abstract fun contentViewId(): Int

    /**
     * 第一次对用户可见时调用（只调用一次），适合在这里加载数据。
     */
    open fun onFirstVisibleToUser() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(contentViewId(), container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prepared = true
        checkFirstVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    private fun checkFirstVisible() {
        if (prepared && userVisibleHint && !firstVisibleCalled) {
            firstVisibleCalled = true
            onFirstVisibleToUser()
        }
    }

    /**
     * 通过宿主 Activity 显示加载框。
     */
    fun showLoading(cancelable: Boolean = true) {
        (activity as? BaseActivity)?.showLoading(cancelable)
    }

    fun dismissDialog() {
        (activity as? BaseActivity)?.dismissDialog()
    }
}
