// 代替 Anko（org.jetbrains.anko）的提示、尺寸和视图属性：toast、dip、textColor、backgroundResource、
// wrapContent、matchParent、onClick。
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** dp 换算成像素 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/**
 * Reading this gives currentTextColor here, whereas Anko's getter throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("只能设置")
    set(value) = setBackgroundResource(value)

val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
val matchParent = ViewGroup.LayoutParams.MATCH_PARENT

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { l(it) }
