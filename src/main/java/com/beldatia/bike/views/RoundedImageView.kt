/*
 * Clips an ImageView to a rounded rectangle before drawing it, using a 4 dp radius converted to
 * pixels once from the display density.
 */
package com.beldatia.bike.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 圆角图片：按 4dp 圆角裁剪后再画
 */
class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private val radius = 4 * resources.displayMetrics.density
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // The path is rebuilt on every draw, so it always follows the current width and height.
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
