package com.beldatia.bike.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.ui.mine.BookingCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookingTest {

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(cond())
    }

    private inline fun <reified T : Activity> start(vararg extras: Pair<String, java.io.Serializable>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** 列表第 i 行里某个 TextView 的文字 */
    private fun RecyclerView.text(i: Int, id: Int): String {
        measure(0, 0); layout(0, 0, 1080, 5000)
        return findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun codesScreenShowsTheOrdersCodes() {
        val codes = start<BookingCodeActivity>("id" to "m1")
        val list = codes.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("m1", BikeServer.last(ApiEndpoints.MARK_NUM)!!.params["id"])
        assertEquals("预约码　　　　8866", list.text(0, R.id.tv_booking_code))
        assertEquals("车辆状态　　　待骑行", list.text(1, R.id.tv_bike_state))
    }
}
