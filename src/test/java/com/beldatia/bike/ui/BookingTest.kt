/*
 * Robolectric tests that drive the bike booking screens from start to finish and check the
 * requests each screen sent, read back from BikeServer through last(path) and requests. Each test
 * first stores its own user id in SPUtils. It then opens an activity with start and alternates UI
 * actions with waitFor, which idles the main looper until asynchronous answers reach the views.
 * The paying test prepares two things first: installAlipay registers the Alipay package, and
 * PayTask.answerPaid is set to true around the pay click. Activities that a screen starts are
 * taken from its shadow and built by hand, so the flow can continue.
 */
package com.beldatia.bike.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.view.WheelView
import com.alipay.sdk.app.PayTask
import com.beldatia.bike.R
import com.beldatia.bike.adapter.BookingAdapter
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.model.Pile
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.ui.home.BookBikeActivity
import com.beldatia.bike.ui.home.BookBikeSuccessActivity
import com.beldatia.bike.ui.home.RedPacketListActivity
import com.beldatia.bike.ui.mine.BookingCodeActivity
import com.beldatia.bike.ui.mine.BookingDetailActivity
import com.beldatia.bike.ui.mine.MineBookingActivity
import com.beldatia.bike.utils.AppConstants.SpKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BookingTest {

    /**
     * Polls cond for up to ten seconds. Each round idles the main looper so posted callbacks run,
     * then sleeps 10 ms so background work can progress. The final assertTrue makes a timeout fail
     * the test here instead of at some later assertion.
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
     * Puts each pair into an Intent for T as a Serializable extra, then drives the activity
     * through setup(), which runs create, start and resume before returning it.
     */
    private inline fun <reified T : Activity> start(vararg extras: Pair<String, java.io.Serializable>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    /** 列表第 i 行里某个 TextView 的文字 */
    private fun RecyclerView.text(i: Int, id: Int): String {
        // Forces a measure and layout pass into a 1080 by 5000 pixel area so the RecyclerView
        // creates holders for the first rows. Without this pass, findViewHolderForAdapterPosition
        // returns null and the !! throws.
        measure(0, 0); layout(0, 0, 1080, 5000)
        return findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    /**
     * Returns the view of the DialogFragment shown under tag. The !! throws if the dialog hasn't
     * been added yet, which is why callers idle the main looper first.
     */
    private fun AppCompatActivity.dialogView(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!

    /**
     * Registers the Alipay package and a launchable main activity for it with the shadow
     * PackageManager, so the screens find Alipay installed. The refusal test shows the install
     * toast before this call and the agreement toast after it.
     */
    private fun installAlipay() {
        val alipay = "com.eg.android.AlipayGphone"
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = alipay; applicationInfo = ApplicationInfo().apply { packageName = alipay } })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).setPackage(alipay),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = alipay; name = "Main" } })
    }

    @Test
    fun bookTwoBikesPayAndSeeTheirCodes() {
        // Each test uses its own user id, which comes back in the requests as userId or id.
        SPUtils.instance().put(SpKeys.USER_ID, "u20").commit()
        installAlipay()
        val book = start<BookBikeActivity>("id" to "p1", "data" to Pile("p1").apply { name = "湖滨站" })
        // The price text appears once the pay page info has been applied, so it marks the end of
        // loading.
        waitFor { book.text(R.id.tv_book_price) == "预约保证金　¥2.00" }
        assertEquals(mapOf("id" to "p1", "userId" to "u20"), BikeServer.last(ApiEndpoints.PAY_PAGE_INFO)!!.params)

        // 选 2 辆，用红包抵扣 1 元
        book.click(R.id.tv_book_count)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = book.dialogView("number")
        val wheel = dialog.findViewById<WheelView>(R.id.wv_number)
        // The test expects a scroll by a third of the wheel's height to select the second value,
        // 2, which the next assertion confirms.
        wheel.scrollTo(0, wheel.height / 3)
        dialog.findViewById<TextView>(R.id.action_sure).performClick()
        assertEquals("2辆(最多可预约3辆)", book.text(R.id.tv_book_count))
        book.click(R.id.tv_coupons)
        // With the red packet applied, the total is 2 bikes × ¥2.00 − ¥1.00 = ¥3.00.
        assertEquals("合计：　¥3.00", book.text(R.id.tv_all))

        book.click(R.id.rb_alipay)
        book.click(R.id.cb_agreement)
        // The flag is set only around the pay click and reset in finally, so it is false again
        // after this test even when the wait times out.
        PayTask.answerPaid = true
        try {
            book.click(R.id.action_pay)
            waitFor { book.isFinishing }
        } finally {
            PayTask.answerPaid = false
        }
        val order = BikeServer.last(ApiEndpoints.CREATE_ORDER)!!.params
        // The order carries the same numbers as the total on screen: carNum 2, redMoney 1.0 and
        // price 3.0.
        assertEquals(listOf("2", "1.0", "3.0"), listOf(order["carNum"], order["redMoney"], order["price"]))
        assertEquals("3", BikeServer.last(ApiEndpoints.PAY_INFO)!!.params["orderType"])

        // After payment the booking screen finishes and starts the success screen, whose Intent is
        // replayed here to build it.
        val next = shadowOf(book).nextStartedActivity
        val success = Robolectric.buildActivity(BookBikeSuccessActivity::class.java, next).setup().get()
        val list = success.findViewById<cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).mRecyclerView
        // The success screen asks for the codes of the order id it was given. Row 0 shows the
        // station name, and the later rows show the booking codes for the two bikes.
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals(next.getStringExtra("id"), BikeServer.last(ApiEndpoints.MARK_NUM)!!.params["id"])
        assertEquals("湖滨站", list.text(0, R.id.tv_title))
        assertEquals("预约码　　　　5288", list.text(2, R.id.tv_booking_code))
    }

    @Test
    fun bookingIsRefusedWithoutAUsablePayWayOrTheAgreement() {
        SPUtils.instance().put(SpKeys.USER_ID, "u21").commit()
        val book = start<BookBikeActivity>("id" to "p2", "data" to Pile("p2"))
        waitFor { book.text(R.id.tv_book_price) == "预约保证金　¥2.00" }
        // Before rb_alipay is clicked, the refusal names WeChat, which is not installed. Each
        // later click removes one obstacle and brings up the next refusal, in order.
        book.click(R.id.action_pay)
        assertEquals("请先安装微信或使用其他支付方式！", ShadowToast.getTextOfLatestToast())
        book.click(R.id.rb_alipay)
        book.click(R.id.action_pay)
        assertEquals("请先安装支付宝或使用其他支付方式！", ShadowToast.getTextOfLatestToast())
        installAlipay()
        book.click(R.id.action_pay)
        assertEquals("请先阅读并同意示例公司支付声明！", ShadowToast.getTextOfLatestToast())
        // Idling lets any request queued by the clicks go out before the test checks that no order
        // was created for p2.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(BikeServer.requests.none { it.path == ApiEndpoints.CREATE_ORDER && it.params["id"] == "p2" })
    }

    @Test
    fun myBookingsListCancelsAndDeletes() {
        SPUtils.instance().put(SpKeys.USER_ID, "u22").commit()
        val mine = start<MineBookingActivity>()
        val list = mine.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("u22", BikeServer.last(ApiEndpoints.MARK_ORDER_LIST)!!.params["id"])
        assertEquals("待骑行", list.text(0, R.id.tv_state))

        // Row 0 is waiting to ride, so its action cancels after confirmation in the "tip" dialog.
        // Row 1's action deletes through the "tip1" dialog.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.actionView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        mine.dialogView("tip").findViewById<TextView>(R.id.action_sure).performClick()
        waitFor { list.text(0, R.id.tv_state) == "已取消" }
        // The cancelled row stays in the list with its state changed, while deleting m2 removes
        // its row and leaves one item.
        assertEquals("m1", BikeServer.last(ApiEndpoints.CANCEL_MARK)!!.params["id"])

        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.actionView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        mine.dialogView("tip1").findViewById<TextView>(R.id.action_sure).performClick()
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("m2", BikeServer.last(ApiEndpoints.DELETE_MARK)!!.params["id"])

        // With m2 gone, position 0 is m1, whose detail screen is opened for a result.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(mine).nextStartedActivityForResult
        assertEquals("m1", detail.intent.getStringExtra("id"))
    }

    @Test
    fun aRefreshKeepsTheBookingCountdownAtOneSecondASecond() {
        SPUtils.instance().put(SpKeys.USER_ID, "u23").commit()
        val mine = start<MineBookingActivity>()
        val adapter = mine.swipeRefreshLayout.mRecyclerView.adapter as BookingAdapter
        waitFor { adapter.itemCount == 1 }
        // idleFor moves the paused main looper clock forward by one second, so the countdown goes
        // from the server time 1700000000000 to 1700000001000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1700000001000, adapter.currentTime)
        mine.pullDownRefresh()
        // The refresh resets currentTime to the server's value. One second later it must read
        // 1700000001000 again; a second ticker still running would make it 1700000002000.
        waitFor { adapter.currentTime == 1700000000000 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1700000001000, adapter.currentTime)
    }

    @Test
    fun detailAndCodesShowWhatTheServerSent() {
        val detail = start<BookingDetailActivity>("id" to "m1")
        waitFor { detail.text(R.id.tv_order_number) == "订单编号　　MK1" }
        // The detail request carries the current latitude held by LQApplication.
        assertEquals(LQApplication.lat.toString(), BikeServer.last(ApiEndpoints.MARK_ORDER_INFO)!!.params["lat"])
        assertEquals("湖滨站", detail.text(R.id.tv_title))
        assertEquals("预约2辆车　　¥4.00", detail.text(R.id.tv_booking_price))
        assertEquals("取消预约", detail.text(R.id.actionView))

        val codes = start<BookingCodeActivity>("id" to "m1")
        val list = codes.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("m1", BikeServer.last(ApiEndpoints.MARK_NUM)!!.params["id"])
        assertEquals("预约码　　　　8866", list.text(0, R.id.tv_booking_code))
        assertEquals("车辆状态　　　待骑行", list.text(1, R.id.tv_bike_state))
    }

    @Test
    fun openingARedPacketShowsItsAmount() {
        SPUtils.instance().put(SpKeys.USER_ID, "u23").put(SpKeys.IS_LOGIN, true).commit()
        val packets = start<RedPacketListActivity>("id" to "p1")
        val list = packets.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount == 1 }
        // The list shows the raw amount, ¥2.5, while the dialog formats it with two decimals,
        // ¥2.50.
        assertEquals("¥2.5", list.text(0, R.id.tv_price))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = packets.dialogView("dialog")
        assertEquals("¥2.50", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        dialog.findViewById<TextView>(R.id.action_open).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        // Opening the packet sends the packet id r1 together with the user id.
        assertEquals(mapOf("id" to "r1", "userId" to "u23"), BikeServer.last(ApiEndpoints.GET_RED_MONEY)!!.params)
    }
}
