// 代替 recyclerview-flexibledivider 的 HorizontalDividerItemDecoration 和它的 Builder：
// 在列表每一项下面画一条横线（最后一项除外），可设颜色、粗细和左右留白。
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

class HorizontalDividerItemDecoration private constructor(color: Int, private val size: Int, private val margin: Int) :
        RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position != RecyclerView.NO_POSITION && position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(view, parent)) size else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + margin
        val right = parent.width - parent.paddingRight - margin
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY.toInt()
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + size).toFloat(), paint)
        }
    }

    class Builder(private val context: Context) {
        /**
         * Without color() the line is light gray here, whereas the library's default is the
         * theme's listDivider drawable.
         */
        private var color = Color.LTGRAY
        private var size = 1
        private var margin = 0

        fun color(color: Int) = apply { this.color = color }

        fun colorResId(@ColorRes colorId: Int) = color(ContextCompat.getColor(context, colorId))

        /** 线的粗细，像素 */
        fun size(size: Int) = apply { this.size = size }

        /** 线两端留白，像素 */
        fun margin(margin: Int) = apply { this.margin = margin }

        fun build() = HorizontalDividerItemDecoration(color, size, margin)
    }
}
