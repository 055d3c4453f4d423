/*
 * Tests the service reports. A broken-bike report is refused without a bike number, then sent with
 * a photo. From the services menu, the credit entry opens a URL page, and the ServicesDialog leads
 * to the cannot-unlock and wrong-parking reports. Each report's checked problems go out as their
 * labels, each followed by a semicolon, and uploaded photos go out as addresses containing
 * "/upload/".
 */
package com.beldatia.bike.ui.services

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import com.beldatia.bike.R
import com.beldatia.bike.answer
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.click
import com.beldatia.bike.dialog.ServicesDialog
import com.beldatia.bike.photo
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.type
import com.beldatia.bike.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    @Test
    fun reportsABrokenBikeWithAPhotoAndRefusesAnEmptyNumber() {
        val a = Robolectric.buildActivity(BikeBrokeDownActivity::class.java).setup().get()
        a.findViewById<CheckBox>(R.id.rbtn2).isChecked = true
        val sent = BikeServer.requests.size
        a.click(R.id.action_submit)
        assertEquals("车辆编号不能为空！", ShadowToast.getTextOfLatestToast())
        // The empty bike number is refused before any request is made.
        assertEquals(sent, BikeServer.requests.size)

        a.click(R.id.imageView)
        a.answer(Intent().putExtra(SelectPhotoDialog.PATH, photo()))
        a.type(R.id.et_bikeCode, "10000001")
        a.type(R.id.et_content, "刹车失灵")
        a.click(R.id.action_submit)
        waitFor { a.isFinishing }
        val p = BikeServer.last(ApiEndpoints.FAULT)!!.params
        assertEquals(listOf("10000001", "刹车;", "刹车失灵"), listOf(p["num"], p["problem"], p["remark"]))
        assertTrue(p["img"]!!.contains("/upload/"))
    }

    @Test
    fun theServicesMenuLeadsToTheUnlockAndParkingReports() {
        val host = Robolectric.buildActivity(OtherServicesActivity::class.java).setup().get()
        host.click(R.id.action_credit)
        assertEquals(ApiEndpoints.APP_TEXT_8_URL, shadowOf(host).nextStartedActivity.getStringExtra("url"))
        // The test shows ServicesDialog on the host itself and idles so the dialog's view exists
        // before its entries are clicked.
        val dialog = ServicesDialog()
        dialog.show(host.supportFragmentManager, "services")
        shadowOf(Looper.getMainLooper()).idle()
        dialog.view!!.findViewById<View>(R.id.tv_cant_open_lock).performClick()

        // The unlock screen is built from the intent that the dialog click started on the host.
        val unlock = Robolectric.buildActivity(BikeUnableUnlockActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        unlock.click(R.id.tv_scan)
        // The scan is answered with a "num" extra, which becomes the bike number sent as num.
        unlock.answer(Intent().putExtra("num", "20000002"))
        unlock.findViewById<CheckBox>(R.id.rbtn1).isChecked = true
        unlock.click(R.id.action_submit)
        waitFor { unlock.isFinishing }
        val p = BikeServer.last(ApiEndpoints.CANNOT_ABNORMAL)!!.params
        assertEquals(listOf("20000002", "扫码无反应;"), listOf(p["num"], p["problem"]))

        dialog.view!!.findViewById<View>(R.id.tv_wrong_park).performClick()
        val park = Robolectric.buildActivity(ReportParkedChaosActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        park.type(R.id.et_bikeCode, "30000003")
        park.click(R.id.action_submit)
        // A bike number alone is not enough; the parking report is refused without a photo.
        assertEquals("请拍摄违停车辆照片！", ShadowToast.getTextOfLatestToast())
        park.click(R.id.imageView)
        park.answer(Intent().putExtra(SelectPhotoDialog.PATH, photo()))
        park.type(R.id.et_content, "停在盲道上")
        park.click(R.id.action_submit)
        waitFor { park.isFinishing }
        val q = BikeServer.last(ApiEndpoints.STOP_EXCEPTION)!!.params
        assertEquals(listOf("30000003", "停在盲道上"), listOf(q["num"], q["content"]))
        assertTrue(q["img"]!!.contains("/upload/"))
    }
}
