package cn.sinata.xldutils_kotlin.activity

import android.os.Bundle

/**
 * 对话框样式的 Activity（主题在清单中设置），onLayout 在内容设置后调整窗口大小。
 */
open class DialogActivity : BaseActivity() {

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onLayout()
    }

    open fun onLayout() {
    }
}
