/*
 * Tests ordering rescues and the rescue list. RideRescueActivity loads four rescue items, and a
 * row click toggles its selection. The coupon and address controls change the order, and paying
 * creates a rescue order (and a PAY_INFO request for Alipay) that ends in a "tip" dialog. The list
 * tests check the call-platform and delete buttons, and that a failed load-more asks for the same
 * page again.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.alipay.sdk.app.PayTask
import com.amap.api.services.help.Tip
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.click
import com.beldatia.bike.row
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.text
import com.beldatia.bike.type
import com.beldatia.bike.ui.home.SearchAddressActivity
import com.beldatia.bike.ui.more.RescueListActivity
import com.beldatia.bike.utils.AppConstants.SpKeys
import com.beldatia.bike.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RescueTest {

    @Test
    fun ordersARescueAtASearchedAddressWithTheRedPacket() {
        val a = Robolectric.buildActivity(RideRescueActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 4 }
        list.row(2).performClick()
        a.click(R.id.tv_coupons)
        a.click(R.id.tv_address)
        // The address search is started for a result. The test builds SearchAddressActivity from
        // that intent, picks the first tip, and hands the result code and intent back with
        // receiveResult, which delivers them to onActivityResult.
        val started = shadowOf(a).nextStartedActivityForResult
        val search = Robolectric.buildActivity(SearchAddressActivity::class.java, started.intent).setup().get()
        search.type(R.id.et_content, "三塔")
        val tips = search.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { tips.adapter!!.itemCount == 1 }
        tips.row(0).performClick()
        val chosen = shadowOf(search).resultIntent
        assertEquals("崇圣寺三塔", chosen.getParcelableExtra<Tip>("data")!!.name)
        shadowOf(a).receiveResult(started.intent, shadowOf(search).resultCode, chosen)

        // After the red packet is applied the total reads 0.00. The order then carries redMoney
        // 2.0 and price 0.0.
        assertEquals("合计:¥0.00", a.text(R.id.tv_all_price))
        a.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        a.click(R.id.action_pay)
        waitFor { a.supportFragmentManager.findFragmentByTag("tip") != null }
        val p = BikeServer.last(ApiEndpoints.CREATE_RESCUE_ORDER)!!.params
        assertEquals(listOf("r2", "崇圣寺三塔", "2.0", "0.0"), listOf(p["id"], p["address"], p["redMoney"], p["price"]))
    }

    @Test
    fun paysARescueWithAlipayAtTheLocatedAddress() {
        val alipay = "com.eg.android.AlipayGphone"
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = alipay; applicationInfo = ApplicationInfo().apply { packageName = alipay } })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).setPackage(alipay),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = alipay; name = "Main" } })
        val a = Robolectric.buildActivity(RideRescueActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The test also waits for the located address, because no search is made in this test and
        // the order uses what the screen shows.
        waitFor { list.adapter!!.itemCount == 4 && a.text(R.id.tv_address).isNotEmpty() }
        list.row(1).performClick()
        list.row(1).performClick()
        a.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        a.click(R.id.action_pay)
        assertEquals("请选择救援项目", ShadowToast.getTextOfLatestToast())
        list.row(1).performClick()
        a.click(R.id.rb_alipay)
        // The static flag is reset in finally so other tests keep the default unpaid answer.
        PayTask.answerPaid = true
        try {
            a.click(R.id.action_pay)
            waitFor { a.supportFragmentManager.findFragmentByTag("tip") != null }
        } finally {
            PayTask.answerPaid = false
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val p = BikeServer.last(ApiEndpoints.PAY_INFO)!!.params
        // orderType "6" marks a rescue payment, against "1" for the deposit.
        assertEquals(listOf("1", "20.0", "6"), listOf(p["type"], p["price"], p["orderType"]))
        assertEquals(BikeServer.last(ApiEndpoints.CREATE_RESCUE_ORDER)!!.params["address"], a.text(R.id.tv_address))
    }

    @Test
    fun myRescuesCallThePlatformOrAreDeleted() {
        // The call button dials this number as a tel: URI.
        LQApplication.servicePhone = "4000000000"
        val a = Robolectric.buildActivity(RescueListActivity::class.java).setup().get()
        val list = a.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("未出动救援", list.row(0).text(R.id.tv_state))
        list.row(0).findViewById<View>(R.id.btn_action).performClick()
        assertEquals("tel:4000000000", shadowOf(a).nextStartedActivity.data.toString())

        list.row(1).findViewById<View>(R.id.btn_action).performClick()
        // The delete button asks for confirmation first. Only after action_sure does the list
        // shrink to one row and DELETE_RESCUE go out for r2.
        waitFor { a.supportFragmentManager.findFragmentByTag("tip")?.view != null }
        (a.supportFragmentManager.findFragmentByTag("tip") as DialogFragment).view!!.findViewById<View>(R.id.action_sure).performClick()
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("r2", BikeServer.last(ApiEndpoints.DELETE_RESCUE)!!.params["id"])
    }

    @Test
    fun aFailedNextPageOfMyRescuesIsAskedForAgain() {
        // 服务器对 busy 的救援列表答“繁忙”：失败的加载更多不跳页，下一次仍要第 2 页
        SPUtils.instance().put(SpKeys.USER_ID, "busy").commit()
        val a = Robolectric.buildActivity(RescueListActivity::class.java).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() == "服务器繁忙" }
        for (i in 1..2) {
            // Toasts are reset each round so the wait sees a fresh busy toast, not the one left
            // from the round before.
            ShadowToast.reset()
            a.loadMore()
            waitFor { ShadowToast.getTextOfLatestToast() == "服务器繁忙" }
        }
        // The expected pages are 1 when the screen opens, then 2 and 2, because a failed page is
        // not counted. The list is read under its own lock while the server may still be
        // appending.
        assertEquals(listOf("1", "2", "2"), synchronized(BikeServer.requests) {
            BikeServer.requests.filter { it.path == ApiEndpoints.RESCUE_LIST && it.params["userId"] == "busy" }.map { it.params["page"] }
        })
    }
}
