/*
 * Drives the bike app's screens under Robolectric through whole user flows. BikeServer records
 * every request, so a test can check the params of the latest call to an endpoint. waitFor turns
 * asynchronous work into a blocking step by idling the main looper until a condition holds. next
 * builds whichever activity the screen under test just started, from that exact Intent, and
 * receive hands a finished activity's result back to MainActivity. home() sets the location and
 * permissions, builds MainActivity and returns once piles are on the map, while login() writes the
 * signed-in user into shared preferences.
 */
package com.beldatia.bike.ui.home

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.Marker
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.PileDialog
import com.beldatia.bike.fragment.home.ChooseBillRuleFragment
import com.beldatia.bike.fragment.home.HomeDefaultFragment
import com.beldatia.bike.fragment.home.RideStateFragment
import com.beldatia.bike.model.Bike
import com.beldatia.bike.model.Pile
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.ui.other.LauncherActivity
import com.beldatia.bike.utils.AppConstants.RequestCodes
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.android.synthetic.main.activity_main.*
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFlowTest {

    /**
     * Polls for up to 10 seconds of wall-clock time; each pass runs everything queued on the main
     * looper, then sleeps 10 ms so work on other threads can move on. The final assertTrue checks
     * the condition once more, so a timeout fails the test instead of returning quietly.
     */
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
        // nextStartedActivity takes the Intent off the shadow's queue, so each start can be taken
        // only once.
        val intent = shadowOf(this).nextStartedActivity
        // When the Intent names no component, the whole Intent text is compared instead, so the
        // failure message shows what was started.
        assertEquals(cls.name, intent.component?.className ?: intent.toString())
        // Building from the started Intent keeps its extras and lets receive() later match it to
        // the request code the caller used.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** 页面以返回码结束后，把结果交回打开它的首页（由首页按请求码交给对应的 fragment） */
    private fun MainActivity.receive(from: Activity) {
        // Waits until the activity is finishing, so its result code and data are final before they
        // are read.
        waitFor { from.isFinishing }
        // Robolectric matches this Intent to the one started for a result and calls
        // onActivityResult with that request code; this works because next() built the activity
        // with that same Intent.
        shadowOf(this).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        // Runs any work onActivityResult posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Set by home(); tests that pause, stop or recreate the home screen go through it, so it is
     * only valid after home() has run.
     */
    private lateinit var mainController: ActivityController<MainActivity>

    private fun home(): MainActivity {
        // Given as "lat,lng"; the pile test checks that the first-page request carries lat 30.268
        // and lng 120.148.
        System.setProperty("amap.location", "30.268,120.148")
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)
        mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        // Returns only once at least one Pile marker is drawn.
        waitFor { main.mMapView.map.mapScreenMarkers.any { it.`object` is Pile } }
        return main
    }

    private fun login(userId: String) {
        // commit() writes synchronously, so screens built afterwards read this user as certified
        // and with deposit status 2.
        SPUtils.instance().put(SpKeys.IS_LOGIN, true).put(SpKeys.USER_ID, userId).put(SpKeys.PHONE, "13800000000")
                .put(SpKeys.IS_CERTIFIED, true).put(SpKeys.DEPOSIT_STATUS, 2).commit()
    }

    @Test
    fun myTripsListsTheTripsAndOpensATripsDetailAndCost() {
        login("u1")
        val trips = Robolectric.buildActivity(MyTripsActivity::class.java).setup().get()
        val list = trips.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        // The trip list asks for page 1 of the signed-in user's trips.
        assertEquals(mapOf("id" to "u1", "page" to "1"), BikeServer.last(ApiEndpoints.SCHEDULE_LIST)!!.params)
        val row = list.getChildAt(0)
        assertEquals("车辆编号:100001", row.findViewById<TextView>(R.id.tv_bike_number).text.toString())
        assertEquals("已完成", row.findViewById<TextView>(R.id.tv_state).text.toString())
        // Clicking the first row starts the detail page; next() checks the class and builds it.
        row.performClick()

        val detail = trips.next(TripDetailActivity::class.java)
        waitFor { detail.text(R.id.tv_money).isNotEmpty() }
        assertEquals("o1", BikeServer.last(ApiEndpoints.SCHEDULE_DETAIL)!!.params["id"])
        assertEquals("骑行花费：1.50元", detail.text(R.id.tv_money))
        detail.findViewById<TextView>(R.id.action_cost_detail).performClick()

        val cost = detail.next(TripCostDetailActivity::class.java)
        // Read right after setup with no waiting, so these values are already set when the page is
        // built.
        assertEquals("1.50元", cost.text(R.id.tv_all_price))
        assertEquals("按小时计费", cost.text(R.id.tv_bill_type))
    }

    @Test
    fun theLauncherOpensTheHomeScreenAfterTheCountdownAndOnSkip() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The launcher finishes itself once the countdown ends, without any tap.
        waitFor { launcher.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        // After the countdown the skip label reads 0.
        assertEquals("跳过0", launcher.text(R.id.tv_step))
        assertTrue(BikeServer.last(ApiEndpoints.LOAD_PAGE) != null)

        val skipped = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        skipped.findViewById<TextView>(R.id.tv_step).performClick()
        // Skipping finishes at once, so no waiting is needed here.
        assertTrue(skipped.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(skipped).nextStartedActivity.component!!.className)
    }

    @Test
    fun theHomeScreenDrawsPilesAndBikesForThePositionAndAPilesDialogOpensBooking() {
        val main = home()
        assertEquals(mapOf("lat" to "30.268", "lng" to "120.148"), BikeServer.last(ApiEndpoints.FIRST_PAGE)!!.params)
        val map = main.mMapView.map
        waitFor { map.mapScreenMarkers.count { it.`object` is Bike } == 2 }
        val pile: Marker = map.mapScreenMarkers.first { it.`object` is Pile }
        // Converts the pile's LatLng to screen pixels so the touch lands exactly on the marker.
        val p = map.projection.toScreenLocation(pile.position)
        val now = SystemClock.uptimeMillis()
        // A single ACTION_UP at the marker's point is the tap this test sends; idling afterwards
        // lets the click open the dialog.
        main.mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The pile dialog is added under the tag "pile".
        val dialog = main.supportFragmentManager.findFragmentByTag("pile") as PileDialog
        assertEquals("湖滨站", dialog.view!!.findViewById<TextView>(R.id.tv_name).text.toString())
        dialog.view!!.findViewById<TextView>(R.id.action_book).performClick()
        val book = shadowOf(main).nextStartedActivity
        assertEquals(BookBikeActivity::class.java.name, book.component!!.className)
        assertEquals("p1", book.getStringExtra("id"))
    }

    @Test
    fun aScannedCodeUnlocksABikeAndTheRidingFragmentShowsTheRideUntilItEndsAndIsPaid() {
        val main = home()
        login("rider")
        main.findViewById<TextView>(R.id.action_scan).performClick()
        val picture = File.createTempFile("bike", ".png")
        // Encodes BIKE12345678 as a 200 by 200 QR matrix; the loop paints set modules black (0)
        // and the rest white (0xFFFFFF) into an RGB image saved as PNG.
        val matrix = QRCodeWriter().encode("BIKE12345678", BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 200) for (y in 0 until 200) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        ImageIO.write(image, "png", picture)
        // Set before next() builds QRActivity, so the picture path is in place when the scan page
        // starts.
        System.setProperty("zxing.picture", picture.path)
        val qr = main.next(QRActivity::class.java)
        // Waits for the scan page to finish and passes its result, code OPEN_LOCK, to the home
        // screen.
        main.receive(qr)
        assertEquals(RequestCodes.OPEN_LOCK, shadowOf(qr).resultCode)

        val lock = main.next(OpenLockActivity::class.java)
        main.receive(lock)
        // The scanned text BIKE12345678 reaches the unlock request as number 12345678, so the BIKE
        // prefix is dropped on the way.
        assertEquals(mapOf("id" to "rider", "number" to "12345678"), BikeServer.last(ApiEndpoints.BEGIN_LOCK)!!.params)
        // The ride fragment is ready once it sits in the container with its arguments set.
        waitFor { (main.supportFragmentManager.findFragmentById(R.id.container) as? RideStateFragment)?.arguments != null }
        assertEquals("车辆编号:10000009", main.text(R.id.tv_bike_number))

        main.findViewById<TextView>(R.id.action_pause).performClick()
        waitFor { main.text(R.id.tv_state) == "已暂停" }
        assertEquals("o9", BikeServer.last(ApiEndpoints.STOP_TRAVEL)!!.params["id"])
        main.findViewById<TextView>(R.id.action_end).performClick()
        // Ending the ride opens the finish page later; peek waits without taking the Intent that
        // next() then consumes.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val finished = main.next(RideFinishedActivity::class.java)
        waitFor { finished.text(R.id.tv_money).isNotEmpty() }
        assertEquals("o9", BikeServer.last(ApiEndpoints.LOCK_STOP_TRAVEL)!!.params["orderId"])
        assertEquals("1.50元", finished.text(R.id.tv_money))
        // The 1.50 cost leaves 0.00 to pay, and paying sends redMoney 1.5, the full cost.
        assertEquals("还需支付：0.00元", finished.text(R.id.tv_pay_money))
        finished.findViewById<TextView>(R.id.action_pay).performClick()
        waitFor { finished.isFinishing }
        assertEquals(RequestCodes.finishRide, shadowOf(finished).resultCode)
        assertEquals("1.5", BikeServer.last(ApiEndpoints.LOCK_RED_MONEY_PAY)!!.params["redMoney"])
        // 骑行结束：首页回到平常的样子，车辆重新画出（服务器替身不记骑行状态，换一个没在骑行的用户）
        SPUtils.instance().put(SpKeys.USER_ID, "u2").commit()
        // Read while holding the list's monitor, as every read of requests here does; counting
        // before the result is delivered lets the next wait see only a load it caused.
        val loads = synchronized(BikeServer.requests) { BikeServer.requests.count { it.path == ApiEndpoints.FIRST_PAGE } }
        main.receive(finished)
        // Delivering finishRide makes the home screen request the first page again.
        waitFor { synchronized(BikeServer.requests) { BikeServer.requests.count { it.path == ApiEndpoints.FIRST_PAGE } } > loads }
        waitFor { main.mMapView.map.mapScreenMarkers.count { it.`object` is Bike } == 2 }
    }

    @Test
    fun aTypedNumberUnlocksAndAnEmptyOneIsRefused() {
        val main = home()
        login("u2")
        // 手机号只在服务器上：问过之后照样去扫码，首页不关
        SPUtils.instance().remove(SpKeys.PHONE).commit()
        main.typeNumber("10000001")
        // A typed number goes to BEGIN_LOCK unchanged.
        assertEquals("10000001", BikeServer.last(ApiEndpoints.BEGIN_LOCK)!!.params["number"])
        waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is RideStateFragment }
        assertTrue(!main.isFinishing)
    }

    /** 扫码页改为手动输入：空编号被拒，输入编号后经开锁页按服务器的回答返回首页 */
    private fun MainActivity.typeNumber(number: String) {
        findViewById<TextView>(R.id.action_scan).performClick()
        // The start happens after the click returns, so peek waits for it without taking it off
        // the queue.
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val qr = next(QRActivity::class.java)
        // Choosing manual input finishes the scan page; its result makes the home screen open
        // InputBikeNumberActivity.
        qr.findViewById<TextView>(R.id.action_input_number).performClick()
        receive(qr)
        val input = next(InputBikeNumberActivity::class.java)
        input.findViewById<TextView>(R.id.action_submit).performClick()
        assertEquals("请输入车辆编号", ShadowToast.getTextOfLatestToast())
        assertTrue(!input.isFinishing)
        // With the number filled in, a second submit finishes the page.
        input.findViewById<EditText>(R.id.et_number).setText(number)
        input.findViewById<TextView>(R.id.action_submit).performClick()
        receive(input)
        // The unlock page's result decides which fragment the container holds when typeNumber
        // returns.
        receive(next(OpenLockActivity::class.java))
    }

    @Test
    fun aBikeThatNeedsABillRuleShowsTheThreeRulesAndEachSendsItsId() {
        val main = home()
        login("u3")
        main.typeNumber("20000002")
        // Number 20000002 is answered with a bill rule choice instead of a ride.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is ChooseBillRuleFragment)
        assertEquals("2.00元/小时，不设骑行上限时间", main.text(R.id.rbtn1))
        assertEquals("5.00, 08:00-12:00, 13:00-18:00", main.text(R.id.rbtn2))
        assertEquals("10.00元全天，限制时间(06:00-22:00),超出时间后按小时计费", main.text(R.id.rbtn3))
        // Each pass picks one rule and submits; nextStartedActivity takes the OpenLockActivity
        // Intent off the queue, so the next pass's peek waits for a fresh start.
        for ((button, bill) in listOf(R.id.rbtn1 to "b1", R.id.rbtn2 to "b2", R.id.rbtn3 to "b3")) {
            main.findViewById<TextView>(button).performClick()
            main.findViewById<TextView>(R.id.action_submit).performClick()
            waitFor { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(OpenLockActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            // Every choice is sent for order o7 with that rule's bill id, b1 to b3.
            assertEquals(mapOf("id" to "o7", "billId" to bill), BikeServer.last(ApiEndpoints.XZ_BILLING)!!.params)
        }
    }

    @Test
    fun aRuleTheServerLeftOutCannotBeChosen() {
        val main = home()
        login("u3")
        main.typeNumber("20000003")
        assertEquals(View.GONE, main.findViewById<View>(R.id.rbtn1).visibility)
        // Submitting without tapping a rule sends b2 for order o8.
        main.findViewById<TextView>(R.id.action_submit).performClick()
        waitFor { BikeServer.last(ApiEndpoints.XZ_BILLING)?.params == mapOf("id" to "o8", "billId" to "b2") }
    }

    @Test
    fun theBillRuleCountdownEndsTheChoiceWhileTheHomeScreenIsStopped() {
        val main = home()
        login("u3")
        main.typeNumber("20000002")
        mainController.pause().stop()
        // Advances the looper clock 61 seconds while the screen is stopped; after resume the
        // container is expected to hold HomeDefaultFragment again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        mainController.start().resume()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is HomeDefaultFragment)
    }

    @Test
    fun locatingAfterZoomingOutShowsTheBikesAgain() {
        val main = home()
        val map = main.mMapView.map
        waitFor { map.mapScreenMarkers.count { it.`object` is Bike } == 2 }
        // 定位后的首页数据先都到齐
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // 定位点就在地图中心：只缩小，不移动
        val here = map.cameraPosition.target
        LQApplication.lat = here.latitude
        LQApplication.lng = here.longitude
        // Zooming out to 12 removes the bike markers; the locate tap must bring both back.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 12f))
        assertEquals(0, map.mapScreenMarkers.count { it.`object` is Bike })
        main.findViewById<View>(R.id.action_location).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, map.mapScreenMarkers.count { it.`object` is Bike })
    }

    @Test
    fun aLoggedInUserSeesTheBannersAndTheMineMenuOpensHisTrips() {
        // Signing in before home() means the first home load already sees user u4.
        login("u4")
        val main = home()
        waitFor { main.supportFragmentManager.findFragmentByTag("banner") != null }
        main.findViewById<TextView>(R.id.action_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The mine menu is a child fragment of the container fragment, tagged "mine".
        val mine = main.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.findFragmentByTag("mine")!!
        waitFor { mine.view!!.findViewById<TextView>(R.id.nameView).text.toString() == "骑手" }
        assertEquals("已认证", mine.view!!.findViewById<TextView>(R.id.tv_credit_state).text.toString())
        mine.view!!.findViewById<TextView>(R.id.mineTrips).performClick()
        assertEquals(MyTripsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // 转屏时菜单开着
        mainController.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        // 有预约的用户退出登录后，预约卡片不再显示
        val home = mainController.get()
        // User u4 has a booking, so its card shows once the home data arrives.
        waitFor { home.findViewById<View>(R.id.card_book_info).visibility == View.VISIBLE }
        SPUtils.instance().remove(SpKeys.IS_LOGIN).remove(SpKeys.USER_ID).commit()
        // After the login keys are cleared, refreshHome() hides the card at once, without waiting.
        home.refreshHome()
        assertEquals(View.GONE, home.findViewById<View>(R.id.card_book_info).visibility)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
    }
}
