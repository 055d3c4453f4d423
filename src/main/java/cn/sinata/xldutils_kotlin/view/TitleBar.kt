/*
 * Builds a title bar in code inside a RelativeLayout: a back button on the left, a single-line
 * title centred in the whole bar, and a row on the right that grows with each added icon or text
 * button. Sizes pass through dp, so the 48 and 12 values scale with screen density.
 */
package cn.sinata.xldutils_kotlin.view

import android.app.Activity
import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.sinata.xldutils_kotlin.R

/**
 * 标题栏：左边返回，中间标题，右边按钮（图标或文字）。
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    val leftView = TextView(context)
    val titleView = TextView(context)
    private val rightLayout = LinearLayout(context)
    private val padding = dp(12)

    init {
        minimumHeight = dp(48)
        leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_back, 0, 0, 0)
        leftView.gravity = Gravity.CENTER_VERTICAL
        leftView.setPadding(padding, 0, padding, 0)
        // The back action works only when the view's context is an Activity; otherwise the click
        // does nothing.
        leftView.setOnClickListener { (context as? Activity)?.onBackPressed() }
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)))

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.setTextColor(ContextCompat.getColor(context, R.color.textColor33))
        titleView.setSingleLine()
        // Centred on the whole bar rather than between its neighbours, so a long title can run
        // under the left or right buttons.
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })

        rightLayout.gravity = Gravity.CENTER_VERTICAL
        addView(rightLayout, LayoutParams(LayoutParams.WRAP_CONTENT, dp(48)).apply { addRule(ALIGN_PARENT_RIGHT) })
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setTitleColor(@ColorRes colorRes: Int) {
        titleView.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * 右边加一个图标按钮。
     */
    fun addMenus(@DrawableRes imgRes: Int, listener: View.OnClickListener) {
        val imageView = ImageView(context)
        imageView.setImageResource(imgRes)
        imageView.setPadding(padding, 0, padding, 0)
        imageView.setOnClickListener(listener)
        // Each call appends to the right row in order, and nothing in the class removes them, so
        // calling it again adds another button.
        rightLayout.addView(imageView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * 右边加一个文字按钮。
     */
    fun addRightButton(text: String, listener: View.OnClickListener) {
        val textView = TextView(context)
        textView.text = text
        textView.gravity = Gravity.CENTER
        textView.setPadding(padding, 0, padding, 0)
        textView.setOnClickListener(listener)
        rightLayout.addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * The result is truncated toward zero: at density 1.5, 12 becomes 18 and 48 becomes 72; at
     * 2.75, 12 becomes 33.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
