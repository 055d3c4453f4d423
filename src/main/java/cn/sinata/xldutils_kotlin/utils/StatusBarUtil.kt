/*
 * Colours the status bar on Lollipop and later, or, when asked on KitKat and later, makes it
 * translucent and pads a given view down by the bar's height, which is read from the platform's
 * status_bar_height dimension.
 */
package cn.sinata.xldutils_kotlin.utils

import android.app.Activity
import android.os.Build
import android.support.annotation.ColorInt
import android.view.View
import android.view.WindowManager

/**
 * 状态栏：设置颜色，或沉浸式（状态栏透明，标题栏下移状态栏的高度）。
 */
object StatusBarUtil {

    fun setColor(activity: Activity, @ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = color
        }
    }

    /**
     * immersive 为 true 时状态栏透明、内容延伸到状态栏下，view（一般是标题栏）加上状态栏高度的上边距。
     */
    fun setStatusBar(activity: Activity, immersive: Boolean, view: View) {
        if (!immersive || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val height = getStatusBarHeight(activity)
        // Padding is added on top of what the view already has, so a second call pushes it down
        // again; a 24px bar applied twice gives 48px of extra top padding.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
