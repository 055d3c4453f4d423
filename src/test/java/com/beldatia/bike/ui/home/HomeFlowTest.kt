package com.beldatia.bike.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.ui.mine.MyTripsActivity
import com.beldatia.bike.ui.mine.TripCostDetailActivity
import com.beldatia.bike.ui.mine.TripDetailActivity
import com.beldatia.bike.utils.AppConstants.SpKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFlowTest {

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(cond())
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** 被测页面打开的下一个页面，按它收到的 Intent 建起来 */
    private fun <T : Activity> Activity.next(cls: Class<T>): T {
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun login(userId: String) {
        SPUtils.instance().put(SpKeys.IS_LOGIN, true).put(SpKeys.USER_ID, userId).put(SpKeys.PHONE, "13800000000")
                .put(SpKeys.IS_CERTIFIED, true).put(SpKeys.DEPOSIT_STATUS, 2).commit()
    }

    @Test
    fun myTripsListsTheTripsAndOpensATripsDetailAndCost() {
        login("u1")
        val trips = Robolectric.buildActivity(MyTripsActivity::class.java).setup().get()
        val list = trips.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        assertEquals(mapOf("id" to "u1", "page" to "1"), BikeServer.last(ApiEndpoints.SCHEDULE_LIST)!!.params)
        val row = list.getChildAt(0)
        assertEquals("车辆编号:100001", row.findViewById<TextView>(R.id.tv_bike_number).text.toString())
        assertEquals("已完成", row.findViewById<TextView>(R.id.tv_state).text.toString())
        row.performClick()

        val detail = trips.next(TripDetailActivity::class.java)
        waitFor { detail.text(R.id.tv_money).isNotEmpty() }
        assertEquals("o1", BikeServer.last(ApiEndpoints.SCHEDULE_DETAIL)!!.params["id"])
        assertEquals("骑行花费：1.50元", detail.text(R.id.tv_money))
        detail.findViewById<TextView>(R.id.action_cost_detail).performClick()

        val cost = detail.next(TripCostDetailActivity::class.java)
        assertEquals("1.50元", cost.text(R.id.tv_all_price))
        assertEquals("按小时计费", cost.text(R.id.tv_bill_type))
    }
}
