// 代替分享库 com.share.utils：用 Android 的分享选择器把标题、内容和链接发出去。
package com.share.utils

import android.app.Activity
import android.content.Intent

object ShareUtils {
    /** content 是说明，title 是标题，url 是链接 */
    fun share(activity: Activity, content: String, title: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, "$title\n$content\n$url")
        activity.startActivity(Intent.createChooser(intent, title))
    }
}

fun shareApp(activity: Activity, content: String, title: String, url: String) = ShareUtils.share(activity, content, title, url)
