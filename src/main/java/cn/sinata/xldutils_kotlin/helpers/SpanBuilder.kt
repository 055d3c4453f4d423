package cn.sinata.xldutils_kotlin.helpers

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

/**
 * 给文字的一段设置颜色、字号，可连写，最后 build。
 */
class SpanBuilder(text: String) {

    private val spannable = SpannableString(text)

    fun color(context: Context, start: Int, end: Int, @ColorRes colorRes: Int): SpanBuilder {
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** 字号，单位 sp */
    fun size(start: Int, end: Int, sp: Int): SpanBuilder {
        spannable.setSpan(AbsoluteSizeSpan(sp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = spannable
}
