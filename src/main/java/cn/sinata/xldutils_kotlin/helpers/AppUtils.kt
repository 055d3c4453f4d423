package cn.sinata.xldutils_kotlin.helpers

import android.content.Context

/**
 * 当前应用的版本名。
 */
fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
