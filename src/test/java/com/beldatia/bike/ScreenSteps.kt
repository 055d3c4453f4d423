/*
 * Holds shared steps for screen tests: typing, clicking and reading text by view id, answering the
 * latest startActivityForResult, making a temporary photo, laying out a list to fetch one row, and
 * finding a view by its text. waitFor drains the main looper until a condition holds.
 */
package com.beldatia.bike

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File

/** 跑主线程，直到条件成立（服务器替身的回答在后台线程到来） */
fun waitFor(cond: () -> Boolean) {
    // After ten seconds it stops looping and fails through assertTrue.
    val end = System.currentTimeMillis() + 10_000
    while (!cond() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets background threads make progress between drains of the looper.
        Thread.sleep(10)
    }
    assertTrue(cond())
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = window.decorView.text(id)

/** 最近一次 startActivityForResult 打开的页面以 RESULT_OK 返回 data */
fun Activity.answer(data: Intent) {
    val started = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, data)
}

/** 选图页给出的一张图片文件 */
fun photo(): String = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path

/** 把列表排开（够高，每行都在），取第 i 行 */
fun RecyclerView.row(i: Int): View {
    // An exact height of 8000 lays out the rows, and if row i still has no holder the !! throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** 文字为 text 的子 View */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    // The search is depth-first and returns the first match in child order.
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
    else -> null
}
