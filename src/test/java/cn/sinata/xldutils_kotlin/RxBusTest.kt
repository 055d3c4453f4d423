/*
 * Checks that an RxSubscriber bound to an activity receives only String events from RxBus, and
 * only until that activity is destroyed.
 */
package cn.sinata.xldutils_kotlin

import android.app.Activity
import cn.sinata.xldutils_kotlin.rx.RxBus
import cn.sinata.xldutils_kotlin.rx.RxSubscriber
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RxBusTest {

    @Test
    fun deliversEventsOfTheTypeUntilTheHostIsDestroyed() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val received = ArrayList<String>()
        RxBus.get().toFlowable(String::class.java).subscribe(object : RxSubscriber<String>(controller.get()) {
            override fun onNext(t: String) {
                received.add(t)
            }
        })
        RxBus.get().post("支付成功")
        // toFlowable(String::class.java) filters out this Int post.
        RxBus.get().post(1)
        controller.destroy()
        // This is posted after destroy, so it must not arrive.
        RxBus.get().post("已关闭")
        assertEquals(listOf("支付成功"), received)
    }
}
