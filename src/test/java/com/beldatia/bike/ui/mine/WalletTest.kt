/*
 * Checks the wallet pages (red packets, points, credit and club membership) against BikeServer,
 * with user u7 stored before every test. start() builds an activity with int extras. rows() binds
 * every adapter position itself and flattens each row to its visible texts, and shown() does the
 * same for the whole window. Tests compare those strings and the params of the latest request to
 * each endpoint. Paged lists are driven through loadMore and pullDownRefresh, while waitUntil
 * polls the main looper until the new rows appear.
 */
package com.beldatia.bike.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 钱包：红包、积分、信用和俱乐部会员，都对着服务器替身 */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @Before
    fun login() {
        // Runs before each test, so every request here carries id u7.
        SPUtils.instance().put(AppConstants.SpKeys.USER_ID, "u7").commit()
    }

    /**
     * Polls up to 10 seconds, idling the main looper and sleeping 10 ms between checks, then
     * asserts the condition one last time.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(cond())
    }

    private inline fun <reified T : Activity> start(vararg extras: Pair<String, Int>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        // Only Int extras fit, e.g. start<RedPacketDetailsActivity>("type" to 2).
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** 列表每一行绑定后显示的文字，以 | 相连 */
    private fun rows(activity: RecyclerActivity): List<String> {
        // Creates and binds a holder for every position instead of reading attached children, so
        // rows off screen count too; a red packet row becomes "name|...|¥2.50", and tests pick
        // fields by index.
        val rv = activity.swipeRefreshLayout.mRecyclerView
        // The holder type is unknown here; the cast lets any holder be passed to onBindViewHolder.
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.onCreateViewHolder(rv, adapter.getItemViewType(i))
            adapter.onBindViewHolder(holder, i)
            texts(holder.itemView).joinToString("|")
        }
    }

    /**
     * Depth first; a view that is not VISIBLE drops its whole subtree, and views that are neither
     * text nor groups give nothing.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shown(activity: Activity) = texts(activity.window.decorView)

    /**
     * Takes the started Intent off the queue, so each start is checked once.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun myRedPacketShowsBalanceAndCountAndOpensDetailsAndRules() {
        val activity = start<MyRedPacketActivity>()
        waitUntil { activity.findViewById<TextView>(R.id.tv_balance).text.isNotEmpty() }
        assertEquals("12.5", activity.findViewById<TextView>(R.id.tv_balance).text.toString())
        assertEquals("3", activity.findViewById<TextView>(R.id.tv_all).text.toString())
        assertEquals("u7", BikeServer.last(ApiEndpoints.MY_RED_LIST)!!.params["id"])
        activity.findViewById<View>(R.id.card_get_detail).performClick()
        next(activity).let {
            assertEquals(RedPacketDetailsActivity::class.java.name, it.component!!.className)
            // The details card opens the details page with type 2.
            assertEquals(2, it.getIntExtra("type", 0))
        }
        activity.findViewById<View>(R.id.action).performClick()
        assertEquals(ApiEndpoints.APP_TEXT_10_URL, next(activity).getStringExtra("url"))
    }

    @Test
    fun redPacketsReceivedPageOnLoadMoreAndRefreshFromTheTop() {
        val activity = start<RedPacketDetailsActivity>("type" to 2)
        assertEquals("获取明细", activity.title)
        waitUntil { rows(activity).size == 2 }
        // Fields 0 and 2 of the first row are its name and its amount.
        assertEquals(listOf("骑行红包", "¥2.50"), rows(activity)[0].split("|").let { listOf(it[0], it[2]) })
        activity.loadMore()
        waitUntil { rows(activity).size == 4 }
        assertEquals("2", BikeServer.last(ApiEndpoints.RED_INFO)!!.params["page"])
        assertTrue(rows(activity)[2].startsWith("签到红包|"))
        // Refresh asks for page 1 again and replaces the list rather than appending, so the count
        // drops from 4 back to 2.
        activity.pullDownRefresh()
        waitUntil { rows(activity).size == 2 }
        assertEquals(mapOf("id" to "u7", "type" to "2", "page" to "1"), BikeServer.last(ApiEndpoints.RED_INFO)!!.params)
    }

    @Test
    fun noRedPacketsSpentShowsTheEmptyTextAndAnEmptyNextPageIsAskedForAgain() {
        val activity = start<RedPacketDetailsActivity>("type" to 1)
        assertEquals("支出明细", activity.title)
        // The spending list is empty; a load more shows the no-more text.
        activity.loadMore()
        waitUntil { "没有更多了" in shown(activity) }
        activity.loadMore()
        // The page number does not move past an empty page: the second loadMore asks for page 2
        // again, so two such requests are counted.
        waitUntil { synchronized(BikeServer.requests) { BikeServer.requests.count { it.path == ApiEndpoints.RED_INFO && it.params["type"] == "1" && it.params["page"] == "2" } } == 2 }
        assertTrue(rows(activity).isEmpty() && "暂无数据" in shown(activity))
    }

    @Test
    fun pointsListShowsEachEntryAndLoadsTheNextPage() {
        val activity = start<IntegralDetailActivity>()
        assertEquals("积分明细", activity.title)
        waitUntil { rows(activity).size == 2 }
        // Each points row ends with its amount, here ¥3.50 for the second.
        assertTrue(rows(activity)[1].startsWith("活动奖励|") && rows(activity)[1].endsWith("|¥3.50"))
        activity.loadMore()
        waitUntil { rows(activity).size == 4 }
        assertEquals(mapOf("id" to "u7", "page" to "2"), BikeServer.last(ApiEndpoints.INTEGRAL_INFO)!!.params)
    }

    @Test
    fun myCreditShowsScoreRankingAndEvaluationAndOpensItsPages() {
        val activity = start<MyCreditActivity>()
        waitUntil { activity.findViewById<TextView>(R.id.tv_credit_number).text.isNotEmpty() }
        // Matches texts from anywhere in the window, in any order.
        assertTrue(shown(activity).containsAll(listOf("100", "上月信用增长排行榜3位", "信用分5", "评估时间:2023-11-15")))
        activity.findViewById<View>(R.id.tv_credit_rules).performClick()
        next(activity).let {
            assertEquals(WebViewExActivity::class.java.name, it.component!!.className)
            assertEquals(ApiEndpoints.APP_TEXT_8_URL, it.getStringExtra("url"))
        }
        activity.findViewById<View>(R.id.tv_negative_records).performClick()
        assertEquals(NegativeRecordsActivity::class.java.name, next(activity).component!!.className)
    }

    @Test
    fun creditHistoryShowsAllRecordsSignedByTypeAndLoadsMore() {
        val activity = start<MyCreditHistoryActivity>()
        waitUntil { rows(activity).size == 2 }
        // The first field is the record type and the last the signed score, +1 and -2.
        assertEquals(listOf("正常还车", "违规停车"), rows(activity).map { it.substringBefore("|") })
        assertEquals(listOf("信用分+1", "信用分-2"), rows(activity).map { it.substringAfterLast("|") })
        assertEquals("1", BikeServer.last(ApiEndpoints.CREDIT_RECORD)!!.params["type"])
        activity.loadMore()
        waitUntil { rows(activity).size == 4 }
        // This list pages with pageNum, not page.
        assertEquals("2", BikeServer.last(ApiEndpoints.CREDIT_RECORD)!!.params["pageNum"])
    }

    @Test
    fun negativeRecordsAskForTheNegativeOnes() {
        val activity = start<NegativeRecordsActivity>()
        waitUntil { rows(activity).size == 2 }
        assertEquals(listOf("信用分-2", "信用分-5"), rows(activity).map { it.substringAfterLast("|") })
        // Negative records use the same endpoint with type 2.
        assertEquals(mapOf("id" to "u7", "type" to "2", "pageNum" to "1"), BikeServer.last(ApiEndpoints.CREDIT_RECORD)!!.params)
    }

    @Test
    fun clubShowsGradePointsAndPointsToTheNextGrade() {
        val activity = start<ClubMemberActivity>()
        waitUntil { activity.findViewById<TextView>(R.id.tv1).text.isNotEmpty() }
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_vip_level).text.toString())
        assertEquals("120", activity.findViewById<TextView>(R.id.tv_all).text.toString())
        // Grade 1 with 120 points is 80 points short of grade 2.
        assertEquals("还差80俱乐部积分可升级到俱乐部会员2级", activity.findViewById<TextView>(R.id.tv1).text.toString())
        activity.findViewById<View>(R.id.card_integral_detail).performClick()
        assertEquals(IntegralDetailActivity::class.java.name, next(activity).component!!.className)
        activity.findViewById<View>(R.id.card_info).performClick()
        assertEquals("俱乐部会员说明", next(activity).getStringExtra("title"))
    }
}
