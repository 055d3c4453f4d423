/*
 * Robolectric tests for the club activity screens. They cover the tabbed lists, club and user
 * activity details, logging in from a detail, enrolling with payment or with a red packet,
 * commenting, publishing with images, cancelling and deleting from the user's own lists, paging
 * after a server failure, a rider's page and the riding rank. @Before stores user u1 as logged in
 * and certified, together with a phone and a deposit status. Each test drives screens with click
 * and receiveResult, waits with waitFor for asynchronous answers, and checks through sent the
 * parameters BikeServer got for an endpoint. Lists are reached through list, which picks the
 * swipe-refresh layout by the id that fragments or activities use. Rows are reached through row,
 * which waits until the row is laid out.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.alipay.sdk.app.PayTask
import com.beldatia.bike.R
import com.beldatia.bike.adapter.ActiveDetailAdapter
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.dialog.SelectTimeDialog
import com.beldatia.bike.fragment.active.ActiveFragment
import com.beldatia.bike.model.ActiveDetail
import com.beldatia.bike.model.Pile
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.ui.mine.FriendsRideRankActivity
import com.beldatia.bike.ui.mine.MyActivesActivity
import com.beldatia.bike.ui.mine.UserMainActivity
import com.beldatia.bike.utils.AppConstants.SpKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ClubActivitiesTest {

    @Before
    fun login() {
        SPUtils.instance().put(SpKeys.IS_LOGIN, true).put(SpKeys.USER_ID, "u1").put(SpKeys.PHONE, "13800000000")
                .put(SpKeys.IS_CERTIFIED, true).put(SpKeys.DEPOSIT_STATUS, 2).commit()
    }

    /**
     * Polls cond for up to ten seconds, idling the main looper and sleeping 10 ms each round.
     * assertTrue then fails the test if cond never held.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(cond())
    }

    /**
     * Int values go in as Int extras and every other value as its toString, so screens read ids
     * such as a1 as strings.
     */
    private inline fun <reified T : Activity> open(vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Returns null when the view is absent, so waitFor conditions that compare text don't throw
     * before the layout exists.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    /**
     * Returns the parameters of the last request BikeServer saw for path. The !! fails the test if
     * none was sent.
     */
    private fun sent(path: String) = BikeServer.last(path)!!.params

    /** 列表第 position 行里 id 的 View */
    private fun RecyclerView.row(position: Int, id: Int): View {
        // A row may not be laid out yet right after new data arrives, so this waits until its
        // holder exists.
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * Fragments and activities put the list under different ids, swipeRefreshLayout and
     * mSwipeRefreshLayout, which is why there are two helpers.
     */
    private fun Fragment.list() = view!!.findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).mRecyclerView
    private fun Activity.list() = findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).mRecyclerView

    @Test
    fun eachTabListsItsActivities() {
        val screen = open<ActiveActivity>()
        for (tab in 0..1) {
            screen.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem = tab
            // Tab i loads with type i + 1: tab 0 sends "1" and tab 1 sends "2".
            waitFor { screen.supportFragmentManager.fragments.any { it is ActiveFragment && it.type == tab && it.mActives.size >= 2 } }
            assertEquals((tab + 1).toString(), sent(ApiEndpoints.USER_ACTIVITY_LIST)["type"])
        }
    }

    @Test
    fun clubAndUserDetailsShowTextImagesRidersAndComments() {
        // Both screens are opened before the loop starts, and each must build the same rows for
        // activity a1.
        for (screen in listOf(open<ClubActiveDetailActivity>("id" to "a1"), open<UserActiveDetailActivity>("id" to "a1"))) {
            val adapter = screen.list().adapter as ActiveDetailAdapter
            waitFor { adapter.mData.any { it.comment != null } }
            // The expected rows for a1 are the text, two images, the riders' booking info, the
            // comment title, and one comment whose type is 0.
            assertEquals(listOf(ActiveDetailAdapter.TYPE_DETAIL_CONTENT, ActiveDetailAdapter.TYPE_DETAIL_IMAGE, ActiveDetailAdapter.TYPE_DETAIL_IMAGE,
                    ActiveDetailAdapter.TYPE_DETAIL_BOOK_INFO, ActiveDetailAdapter.TYPE_COMMENT_TITLE, 0), adapter.mData.map(ActiveDetail::type))
            // 第 0 行是头部，数据行的 viewType 取 ActiveDetail.type
            assertEquals(listOf(ActiveDetailAdapter.TYPE_DETAIL_CONTENT, 0), listOf(adapter.getItemViewType(1), adapter.getItemViewType(6)))
            // Row 3 holds the enrolled riders and row 5 holds the comment.
            assertEquals("小李", adapter.mData[3].enrollList[0].nickName)
            assertEquals("很好玩", adapter.mData[5].content)
            assertEquals("周末环湖骑行", screen.text(R.id.tv_act_title))
            assertEquals("a1", sent(ApiEndpoints.COMMENT_ACTIVITY_LIST)["id"])
        }
    }

    @Test
    fun loggingInFromADetailReloadsItOnce() {
        for (cls in listOf(ClubActiveDetailActivity::class.java, UserActiveDetailActivity::class.java)) {
            // While logged out, the booking button starts the login screen for a result, which is
            // answered below.
            SPUtils.instance().put(SpKeys.IS_LOGIN, false).commit()
            val controller = Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", "a1")).setup()
            val detail = controller.get()
            waitFor { (detail.list().adapter as ActiveDetailAdapter).mData.any { it.comment != null } }
            detail.click(R.id.action_booking)
            val login = shadowOf(detail).nextStartedActivityForResult.intent
            // The detail is paused before login succeeds, so both the returned result and the
            // following resume could reload it. The test demands exactly one reload.
            controller.pause()
            SPUtils.instance().put(SpKeys.IS_LOGIN, true).commit()
            // Counts detail requests while holding the lock on BikeServer.requests, so the count
            // is not taken while another thread appends to the list.
            val loads = { synchronized(BikeServer.requests) { BikeServer.requests.count { it.path == ApiEndpoints.ACTIVITY_DETAIL } } }
            val before = loads()
            shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null)
            controller.resume()
            waitFor { loads() > before }
            // The extra 300 ms gives a duplicate reload time to show up before the exact count is
            // checked.
            Thread.sleep(300)
            assertEquals(before + 1, loads())
        }
    }

    @Test
    fun enrolAndPayReachTheSuccessScreen() {
        // Registers Alipay as an installed, launchable package so the enrol screen accepts Alipay
        // as the pay way.
        val alipay = "com.eg.android.AlipayGphone"
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = alipay; applicationInfo = ApplicationInfo().apply { packageName = alipay } })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).setPackage(alipay),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = alipay; name = "Main" } })
        val detail = open<ClubActiveDetailActivity>("id" to "a1")
        waitFor { detail.text(R.id.tv_price) == "¥20.00" }
        detail.click(R.id.action_booking)
        // The booking button starts the enrol screen for a result with the activity title in the
        // Intent, and that Intent is used to build the screen.
        val order = shadowOf(detail).nextStartedActivityForResult.intent
        assertEquals("周末环湖骑行", order.getStringExtra("title"))
        val book = Robolectric.buildActivity(BookActiveActivity::class.java, order).setup().get()
        // Waiting for the member price line shows that the enrol page data has arrived.
        waitFor { book.text(R.id.tv_vip_price) == "会员折扣价　¥8.00" }
        book.click(R.id.rb_alipay)
        book.click(R.id.cb_agreement)
        // The flag is set only around the pay click and reset in finally, so it doesn't outlive
        // this test even when the wait times out.
        PayTask.answerPaid = true
        try {
            book.click(R.id.action_pay)
            waitFor { book.isFinishing }
        } finally {
            PayTask.answerPaid = false
        }
        assertEquals("a1", sent(ApiEndpoints.CREATE_ACTIVITY_ORDER)["id"])
        val success = shadowOf(book).nextStartedActivityForResult.intent
        assertEquals(BookActiveSuccessActivity::class.java.name, success.component!!.className)
        // The success screen receives the new order id, which is expected to start with "o".
        assertTrue(success.getStringExtra("id")!!.startsWith("o"))
    }

    @Test
    fun aRedPacketLargerThanTheDepositEnrolsWithPriceZero() {
        // For user u2, the red packet applied is worth 10.0, as the order below shows.
        SPUtils.instance().put(SpKeys.USER_ID, "u2").commit()
        val book = open<BookActiveActivity>("id" to "a1")
        waitFor { book.text(R.id.tv_vip_price) == "会员折扣价　¥8.00" }
        book.click(R.id.tv_coupons)
        // Once the red packet is applied, the tv view is hidden. No pay way is clicked before
        // paying.
        assertEquals(View.GONE, book.findViewById<View>(R.id.tv).visibility)
        book.click(R.id.cb_agreement)
        book.click(R.id.action_pay)
        waitFor { book.isFinishing }
        // The price stops at zero: ¥8.00 − 10.0 would be negative, so price is sent as 0.0 while
        // redMoney keeps the full 10.0.
        assertEquals(listOf("10.0", "0.0"), sent(ApiEndpoints.CREATE_ACTIVITY_ORDER).let { listOf(it["redMoney"], it["price"]) })
        assertEquals(BookActiveSuccessActivity::class.java.name, shadowOf(book).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aCommentIsSentAndAnEmptyOneRefused() {
        val dialog = open<CommentActiveDialog>("id" to "a1")
        // Counting requests first proves that the empty comment sends nothing.
        val before = BikeServer.requests.size
        dialog.click(R.id.action_sure)
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast())
        assertEquals(before, BikeServer.requests.size)
        dialog.findViewById<EditText>(R.id.et_content).setText("很好玩")
        dialog.click(R.id.action_sure)
        waitFor { dialog.isFinishing }
        assertEquals(mapOf("userId" to "u1", "id" to "a1", "content" to "很好玩"), sent(ApiEndpoints.COMMENT_ACTIVITY))
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
    }

    @Test
    fun publishUploadsCoverAndImageAndAMissingTitleIsRefused() {
        val screen = open<AddActiveActivity>()
        for (id in listOf(R.id.iv_cover, R.id.action_add_image)) {
            // A small temp file is written for each picker and returned as the picked path. Both
            // the cover and the added image are expected to reach ADD_ACTIVITY as upload URLs.
            val file = File.createTempFile("img", ".png").apply { writeText("png") }
            screen.click(id)
            val asked = shadowOf(screen).nextStartedActivityForResult.intent
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra(SelectPhotoDialog.PATH, file.path))
        }
        for (id in listOf(R.id.tv_start_time, R.id.tv_end_time)) {
            screen.click(id)
            // Each time field opens a SelectTimeDialog tagged "time". Confirming the preset
            // selection gives a date at 00:00, as the regex below expects. The test waits for the
            // dialog to close before opening the next one.
            waitFor { screen.supportFragmentManager.findFragmentByTag("time")?.view != null }
            (screen.supportFragmentManager.findFragmentByTag("time") as SelectTimeDialog).view!!.findViewById<View>(R.id.action_sure).performClick()
            waitFor { screen.supportFragmentManager.findFragmentByTag("time") == null }
        }
        for ((id, pile) in listOf(R.id.tv_start_pile to "p1", R.id.tv_end_pile to "p2")) {
            screen.click(id)
            // Each pile field opens a chooser for a result, which is answered with a Pile under
            // "data".
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", Pile(pile)))
        }
        listOf(R.id.et_enrollment to "20", R.id.et_place to "5", R.id.et_phone to "13900000000", R.id.et_detail to "环湖")
                .forEach { (id, v) -> screen.findViewById<EditText>(id).setText(v) }
        // Every field except the title is filled, so publishing is refused for the missing title
        // alone and sends nothing.
        val before = BikeServer.requests.size
        screen.click(R.id.action_publish)
        assertEquals("请输入活动标题", ShadowToast.getTextOfLatestToast())
        assertEquals(before, BikeServer.requests.size)
        screen.findViewById<EditText>(R.id.et_title).setText("夜骑")
        screen.click(R.id.action_publish)
        waitFor { screen.isFinishing }
        val added = sent(ApiEndpoints.ADD_ACTIVITY)
        assertTrue(added["imgUrl"]!!.contains("/upload/") && added["imgUrlList"]!!.contains("/upload/"))
        assertEquals(listOf("夜骑", "p1", "p2"), listOf(added["title"], added["startPileId"], added["endPileId"]))
        assertTrue(added["startTimes"]!!.matches(Regex("\\d{4}-\\d{2}-\\d{2} 00:00")))
    }

    @Test
    fun myJoinedAndPublishedListsCancelAndDelete() {
        val screen = open<MyActivesActivity>()
        val pager = screen.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager)
        // 参与的：第一行待参加可取消，第二行未参加可删除；发布的：第一行待审核可取消发布，第二行已结束可删除
        val steps = listOf(Triple(R.id.actionView1, ApiEndpoints.CANCEL_ENROLL, "a1"), Triple(R.id.actionView1, ApiEndpoints.DELETE_ENROLL_RECORD, "a2"),
                Triple(R.id.actionView, ApiEndpoints.CANCEL_PUBLICATION, "a1"), Triple(R.id.actionView, ApiEndpoints.DELETE_ACTIVITY, "a2"))
        // Step i uses tab i / 2 and row i % 2. For example, step 3 is tab 1, row 1: deleting the
        // published a2.
        for ((i, step) in steps.withIndex()) {
            pager.currentItem = i / 2
            // The test takes the fragment at index i / 2 in the activity's fragment manager as the
            // fragment for that tab.
            val tab = screen.supportFragmentManager.fragments[i / 2]
            val list = tab.list()
            waitFor { list.adapter!!.itemCount == 2 }
            list.row(i % 2, step.first).performClick()
            // The confirm dialog lives in the tab's child fragment manager, not the activity's.
            waitFor { tab.childFragmentManager.fragments.any { it is ConfirmDialog && it.view != null } }
            val confirm = tab.childFragmentManager.fragments.first { it is ConfirmDialog }
            confirm.view!!.findViewById<View>(R.id.action_sure).performClick()
            // A request to the step's endpoint with the step's id shows the confirmation was
            // carried out. The dialog must then close before the next step.
            waitFor { BikeServer.last(step.second)?.params?.get("id") == step.third }
            waitFor { tab.childFragmentManager.fragments.none { it is ConfirmDialog } }
        }
        // Deleting a2 leaves one row in the published list.
        waitFor { screen.supportFragmentManager.fragments[1].list().adapter!!.itemCount == 1 }

        // 详情页删掉记录后以 RESULT_OK 返回：我参与的列表重新加载
        pager.currentItem = 0
        val joined = screen.supportFragmentManager.fragments[0].list()
        val loads = BikeServer.requests.size
        // Called only to wait until row 0 of the joined list is laid out.
        joined.row(0, R.id.actionView1)
        joined.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Returning RESULT_OK from the detail must make the joined list load again from page 1.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitFor { BikeServer.requests.size > loads && BikeServer.last(ApiEndpoints.MY_ACTIVITY_LIST)!!.params["page"] == "1" }
    }

    @Test
    fun withNoStoredPhoneTheServersPhoneLetsEnrolAndPublishGoOn() {
        // With no stored phone, enrolling and publishing are expected to go on using the phone the
        // server sent, rather than ending the screen.
        SPUtils.instance().remove(SpKeys.PHONE).commit()
        val detail = open<UserActiveDetailActivity>("id" to "a1")
        waitFor { detail.text(R.id.tv_act_title) == "周末环湖骑行" }
        detail.click(R.id.action_booking)
        // Either the "di" dialog or a started activity counts as the enrol step going on.
        waitFor { detail.supportFragmentManager.findFragmentByTag("di") != null || shadowOf(detail).peekNextStartedActivity() != null }
        assertTrue(!detail.isFinishing)

        // The phone is removed again in case the detail screen stored the server's phone.
        SPUtils.instance().remove(SpKeys.PHONE).commit()
        val mine = open<MyActivesActivity>()
        mine.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val published = mine.supportFragmentManager.fragments[1]
        waitFor { published.view != null }
        val root = published.view!!.findViewById<ViewGroup>(R.id.rootFL)
        // The last child of rootFL is pressed and is expected to open AddActiveActivity.
        root.getChildAt(root.childCount - 1).performClick()
        waitFor { shadowOf(mine).peekNextStartedActivityForResult() != null }
        assertEquals(AddActiveActivity::class.java.name, shadowOf(mine).nextStartedActivityForResult.intent.component!!.className)
        assertTrue(!mine.isFinishing)
    }

    @Test
    fun aFailedNextPageOfActivitiesIsAskedForAgain() {
        // 服务器对 busy 的相关活动与参与列表都答“繁忙”：失败的加载更多不跳页，下一次仍要第 2 页
        SPUtils.instance().put(SpKeys.USER_ID, "busy").commit()
        // Both screens are opened and their failed first loads waited out, so the load-more calls
        // below start from the same failed state.
        val related = open<RelatedActiveListActivity>("id" to "busy")
        waitFor { ShadowToast.getTextOfLatestToast() == "服务器繁忙" }
        ShadowToast.reset()
        val joined = open<MyActivesActivity>().supportFragmentManager.fragments[0]
        waitFor { ShadowToast.getTextOfLatestToast() == "服务器繁忙" }
        // loadMore is private in the joined fragment, so it is reached through reflection.
        val loadMore = joined.javaClass.getDeclaredMethod("loadMore").apply { isAccessible = true }
        // Each pair names a list endpoint and the action that asks for its next page.
        for ((path, more) in listOf(ApiEndpoints.HOMEPAGE_ACTIVITY_LIST to { related.onLoadMore() }, ApiEndpoints.MY_ACTIVITY_LIST to { loadMore.invoke(joined); Unit })) {
            ShadowToast.reset()
            more()
            waitFor { ShadowToast.getTextOfLatestToast() == "服务器繁忙" }
            more()
            // Two load-more calls must produce two page 2 requests, because the failed first call
            // did not move the page forward.
            waitFor { synchronized(BikeServer.requests) { BikeServer.requests.count { it.path == path && it.params["id"] == "busy" && it.params["page"] == "2" } } == 2 }
        }
    }

    @Test
    fun aRidersPageListsTheActivitiesTheyPublished() {
        val screen = open<UserMainActivity>("id" to "u3")
        waitFor { screen.supportFragmentManager.fragments.any { it is ActiveFragment && it.mActives.size == 2 } }
        // A rider's page asks for type 2, page 1, with the rider's id.
        assertEquals(mapOf("id" to "u3", "type" to "2", "page" to "1"), sent(ApiEndpoints.USER_ACTIVITY_LIST))
        waitFor { screen.text(R.id.tv_name) == "骑手" }
        // 第三页是别人对这位骑手的评价
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        // Page 2 of the pager is expected to request the comments about u3.
        waitFor { BikeServer.last(ApiEndpoints.GET_COMMENT_LIST)?.params?.get("id") == "u3" }
    }

    @Test
    fun theRankingListsRidersInOrderAndOpensTheirPages() {
        val screen = open<FriendsRideRankActivity>()
        val list = screen.list()
        // Each row shows its rank next to the rider's name, in rank order.
        assertEquals(listOf("1", "小李", "2", "老王"), (0..1).flatMap { i ->
            listOf((list.row(i, R.id.tv_rank) as TextView).text.toString(), (list.row(i, R.id.tv_name) as TextView).text.toString()) })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping row 1 opens that rider's page with their id, u4.
        assertEquals("u4", shadowOf(screen).nextStartedActivity.getStringExtra("id"))
    }
}
