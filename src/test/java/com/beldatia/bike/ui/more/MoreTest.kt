/*
 * Covers the More pages: signing out after confirming a tip dialog, the feedback form with photos
 * and a character count, and the invite page with its code check, share text and invited list. The
 * shared test helpers drive taps, typing and picker answers, and each request is checked through
 * BikeServer.last.
 */
package com.beldatia.bike.ui.more

import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.activity.SelectPhotoActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.R
import com.beldatia.bike.answer
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.click
import com.beldatia.bike.photo
import com.beldatia.bike.row
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.text
import com.beldatia.bike.type
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants.RequestCodes
import com.beldatia.bike.utils.AppConstants.SpKeys
import com.beldatia.bike.waitFor
import com.beldatia.bike.withText
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MoreTest {

    @Test
    fun logsOutRemovingTheLoginKeysAndOpensTheTextPages() {
        SPUtils.instance().put(SpKeys.USER_ID, "u1").put(SpKeys.TOKEN, "t1").put(SpKeys.IS_LOGIN, true).commit()
        val a = Robolectric.buildActivity(MoreActivity::class.java).setup().get()
        // The guide page is built from the started Intent and loads APP_TEXT_1_URL under its
        // title.
        a.click(R.id.guideView)
        val page = Robolectric.buildActivity(WebViewExActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("操作指南", page.titleBar.titleView.text.toString())
        assertEquals(ApiEndpoints.APP_TEXT_1_URL, shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        a.click(R.id.action_login_out)
        // The tip dialog is shown through the fragment manager, so its view appears only after the
        // looper runs.
        waitFor { a.supportFragmentManager.findFragmentByTag("tip")?.view != null }
        (a.supportFragmentManager.findFragmentByTag("tip") as DialogFragment).view!!.findViewById<View>(R.id.action_sure).performClick()
        // Confirming ends the page with LOGOUT and removes the user id and the login flag.
        assertEquals(RequestCodes.LOGOUT, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        assertEquals("", SPUtils.instance().getString(SpKeys.USER_ID))
        assertFalse(SPUtils.instance().getBoolean(SpKeys.IS_LOGIN))
    }

    @Test
    fun sendsFeedbackWithTwoPhotosAndRefusesEmptyText() {
        SPUtils.instance().put(SpKeys.USER_ID, "u2").commit()
        val a = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The submit button is found by its text in the title bar.
        val submit = a.titleBar.withText("提交")!!
        submit.performClick()
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast())

        // Tapping the first image tile asks the photo picker, for a result, for at most 6
        // pictures.
        a.findViewById<RecyclerView>(R.id.mRecyclerView).row(0).findViewById<View>(R.id.imageView).performClick()
        assertEquals(6, shadowOf(a).peekNextStartedActivityForResult().intent.getIntExtra(SelectPhotoActivity.maxCountKey, 0))
        a.answer(Intent().putStringArrayListExtra(SelectPhotoActivity.selectedListKey, arrayListOf(photo(), photo())))
        // Two chosen photos give three items, one more than the photos.
        assertEquals(3, a.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
        a.type(R.id.et_content, "车铃坏了")
        // Four characters typed leave 196, so the limit is 200.
        assertEquals("还可输入196字", a.text(R.id.tv_count))
        submit.performClick()
        waitFor { a.isFinishing }
        val p = BikeServer.last(ApiEndpoints.ADD_FEED_BACK)!!.params
        assertEquals(listOf("u2", "车铃坏了"), listOf(p["id"], p["content"]))
        // imgUrls is a JSON array of objects holding imgUrl; each photo was uploaded, as both URLs
        // contain /upload/.
        val urls = JsonParser().parse(p["imgUrls"]).asJsonArray.map { it.asJsonObject["imgUrl"].asString }
        assertEquals(2, urls.count { it.contains("/upload/") })
    }

    @Test
    fun submitsAFriendsInviteCodeAndListsInvitedPeople() {
        SPUtils.instance().put(SpKeys.USER_ID, "u7").commit()
        val a = Robolectric.buildActivity(InviteFriends2Activity::class.java).setup().get()
        // The code shown is K followed by the user id, u7.
        waitFor { a.text(R.id.tv_invite_code) == "您的专属邀请码为:Ku7" }
        a.type(R.id.et_invite_code, "  ")
        a.click(R.id.action)
        assertEquals("邀请码不能为空！", ShadowToast.getTextOfLatestToast())
        // Blank input was refused like empty input, and " K123 " goes out as K123, so the code is
        // trimmed before the check and the request.
        a.type(R.id.et_invite_code, " K123 ")
        a.click(R.id.action)
        waitFor { BikeServer.last(ApiEndpoints.IMMEDIATE)?.params?.get("invite") == "K123" }
        a.click(R.id.action_invite)
        // Sharing starts a chooser; the actual share Intent sits in EXTRA_INTENT, and its text
        // ends with INVITE_URL plus the user id.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(ApiEndpoints.INVITE_URL + "u7"))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("送你5元红包"))

        a.click(R.id.tv_users)
        val people = Robolectric.buildActivity(MyInvitePeoplesActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val list = people.swipeRefreshLayout.mRecyclerView
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("小王", list.row(0).text(R.id.tv_name))
        // The invited list is requested by userId.
        assertEquals("u7", BikeServer.last(ApiEndpoints.INVITE_LIST)!!.params["userId"])
    }
}
