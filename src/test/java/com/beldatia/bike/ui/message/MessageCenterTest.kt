/*
 * Opens the message centre with two unread counts and checks each tab against BikeServer. The
 * first tab loads notices with type 1, hides its dot once loaded and opens a notice page with a
 * title and URL. Turning the pager to the second tab loads messages with type 2 and hides the
 * second dot.
 */
package com.beldatia.bike.ui.message

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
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
class MessageCenterTest {

    @Test
    fun listsNoticesAndMessagesAndClearsTheDots() {
        val intent = Intent().putExtra("mess", 2).putExtra("notice", 2)
        val a = Robolectric.buildActivity(MessageCenterActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_unReadMsg1).visibility)
        // fragments[0] and fragments[1] rely on the order the tabs were added to the fragment
        // manager.
        val notices = (a.supportFragmentManager.fragments[0] as RecyclerFragment).mSwipeRefreshLayout.mRecyclerView
        waitFor { notices.adapter!!.itemCount == 1 && a.findViewById<View>(R.id.tv_unReadMsg).visibility == View.GONE }
        assertEquals("1", BikeServer.last(ApiEndpoints.NOTICE_LIST)!!.params["type"])
        notices.row(0).performClick()
        val page = shadowOf(a).nextStartedActivity
        assertEquals("公告详情", page.getStringExtra("title"))
        assertEquals(ApiEndpoints.BASE_URL + "app/notice/getNoticeInfo?url=", page.getStringExtra("url"))

        // Turning to page 1 is what makes the messages tab load and clear its dot.
        a.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        waitFor { a.findViewById<View>(R.id.tv_unReadMsg1).visibility == View.GONE }
        assertEquals("2", BikeServer.last(ApiEndpoints.NOTICE_LIST)!!.params["type"])
        val messages = (a.supportFragmentManager.fragments[1] as RecyclerFragment).mSwipeRefreshLayout.mRecyclerView
        assertEquals("押金已退还", messages.row(0).text(R.id.tv_content))
    }
}
