/*
 * Tests the nearby-shop screen under Robolectric. It sets the app's stored position and waits for
 * the list fragment to show one shop. It checks that the shop-list request carried category 1 and
 * that position. It then clicks the row, feeds the started intent into the detail activity, and
 * checks the detail's name, goods and services.
 */
package com.beldatia.bike.ui.nearby

import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.row
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.text
import com.beldatia.bike.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NearbyTest {

    @Test
    fun listsShopsOfACategoryAtThePositionAndOpensOne() {
        LQApplication.lat = 30.1
        LQApplication.lng = 120.2
        val a = Robolectric.buildActivity(NearbyActivity::class.java).setup().get()
        waitFor { a.supportFragmentManager.fragments.isNotEmpty() }
        val list = (a.supportFragmentManager.fragments[0] as RecyclerFragment).mSwipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount == 1 }
        val p = BikeServer.last(ApiEndpoints.GET_SHOP_LIST)!!.params
        assertEquals(listOf("1", "30.1", "120.2"), listOf(p["classifyId"], p["lat"], p["lon"]))
        assertEquals("800米", list.row(0).text(R.id.tv_distance))

        list.row(0).performClick()
        // The row click only records the intent on the activity's shadow, so building the detail
        // activity from it is what runs the detail screen for shop s1.
        val detail = Robolectric.buildActivity(NearbyDetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.tv_name).text.toString() == "车行" }
        assertEquals("s1", BikeServer.last(ApiEndpoints.GET_SHOP_DETAIL)!!.params["id"])
        assertEquals("打气筒", (detail.findViewById<ViewGroup>(R.id.ll_goods).getChildAt(0) as TextView).text.toString())
        assertEquals("免费打气", (detail.findViewById<ViewGroup>(R.id.ll_services).getChildAt(0) as TextView).text.toString())
    }
}
