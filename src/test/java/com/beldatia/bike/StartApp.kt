/*
 * Runs the app the way a host would. It builds the activity named by the launch intent, drives the
 * main looper for up to five seconds, prints the visible texts, and then does the same for the
 * activity that screen started, for at most two screens.
 */
package com.beldatia.bike

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * 启动应用（README 的启动命令，不属于测试）：像宿主一样建起清单中的启动页，让倒计时跑完，
 * 建起它打开的页面，打印每个页面显示的文字。服务器替身由 TestApp 启动。
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The loop makes two passes, one for the launch screen and one for the screen it opens,
        // and it returns early if nothing was started.
        repeat(2) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            run(screen, 5000)
            show(screen)
            intent = shadowOf(screen).nextStartedActivity ?: return
        }
    }

    /** 在主线程上跑一段时间，让计时和网络回答到达；页面自己结束（打开下一页）时提前停 */
    private fun run(screen: Activity, millis: Long) {
        val end = System.currentTimeMillis() + millis
        // The loop stops early once the screen is finishing, for example after it has opened the
        // next page.
        while (!screen.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun show(screen: Activity) {
        println("== ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // An invisible or gone view is skipped together with its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Only TextViews with text are kept, in depth-first order.
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
