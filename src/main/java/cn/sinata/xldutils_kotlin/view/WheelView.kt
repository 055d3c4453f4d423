/*
 * A ScrollView fixed at three rows tall holds one TextView per item in a padded vertical
 * LinearLayout. The scroll offset alone decides the selection. selectedIndex maps scrollY to the
 * row in the middle band, refreshColors recolours the rows on every scroll, and releasing a touch
 * schedules a snap to that row.
 */
package cn.sinata.xldutils_kotlin.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.R

/**
 * 竖直滚轮选择器：显示三行，中间一行为选中项，松手后停在最近的一项。开始时选中第一项。
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    private val itemLayout = LinearLayout(context)
    private val items = ArrayList<String>()

    /** 当前选中项，没有数据时为空字符串 */
    val seletedItem: String
        get() = if (items.isEmpty()) "" else items[selectedIndex()]

    init {
        isVerticalScrollBarEnabled = false
        itemLayout.orientation = LinearLayout.VERTICAL
        // 上下各留一行，第一项和最后一项也能滚到中间
        itemLayout.setPadding(0, itemHeight, 0, itemHeight)
        addView(itemLayout)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is forced to exactly three rows whatever the parent asks; width is measured
        // normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    fun setItems(list: ArrayList<String>) {
        items.clear()
        items.addAll(list)
        itemLayout.removeAllViews()
        for (item in items) {
            val textView = TextView(context)
            textView.text = item
            textView.gravity = Gravity.CENTER
            itemLayout.addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        scrollTo(0, 0)
        refreshColors()
    }

    /**
     * Rounds scrollY to the nearest row, then clamps it into range. With 40px rows, scrollY 59
     * gives (59+20)/40 = 1 and scrollY 61 gives 2. With no items the upper bound is -1, so both
     * callers check for an empty list first.
     */
    private fun selectedIndex(): Int = Math.min(Math.max(0, (scrollY + itemHeight / 2) / itemHeight), items.size - 1)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        refreshColors()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // 惯性滚动结束后对齐到最近的一项
            postDelayed({ smoothScrollTo(0, selectedIndex() * itemHeight) }, 300)
        }
        return handled
    }

    private fun refreshColors() {
        if (items.isEmpty()) return
        val selected = selectedIndex()
        for (i in 0 until itemLayout.childCount) {
            val color = if (i == selected) R.color.textColor33 else R.color.textColor99
            (itemLayout.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(context, color))
        }
    }
}
