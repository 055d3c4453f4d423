package cn.sinata.xldutils_kotlin.helpers

import android.content.Context

/**
 * 屏幕尺寸（像素）。
 */
object ScreenUtils {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
