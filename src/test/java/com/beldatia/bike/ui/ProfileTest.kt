/*
 * Robolectric tests of the profile screens: renaming, changing the phone with an SMS code,
 * unbinding WeChat, showing server data, replacing the avatar and listing comments. Before each
 * test, user u1 and a nickname are stored in SPUtils. Each test then drives an activity and waits
 * for the asynchronous answers. It checks the request BikeServer got, plus what was written back
 * to SPUtils or returned as the result code. Activities started along the way are taken from the
 * starting activity's shadow and either built or answered with receiveResult.
 */
package com.beldatia.bike.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v4.view.ViewPager
import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.helpers.FileUtils
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.EditUserNameDialog
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.fragment.mine.UserCommentsFragment
import com.beldatia.bike.ui.mine.ModifyPhoneActivity
import com.beldatia.bike.ui.mine.UserInfoActivity
import com.beldatia.bike.ui.other.MyPhoneActivity
import com.beldatia.bike.ui.other.UnBindWeChatActivity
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

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Polls done for up to ten seconds while idling the main looper. It returns quietly on
     * timeout, so a stuck wait shows up as the next assertion failing.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Replaces the EditText's content the way typing would, with no keyboard involved.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    @Before
    fun user() {
        // The nickname stored here is the one UnBindWeChatActivity shows in weChatIsUnbound.
        SPUtils.instance().put(SpKeys.USER_ID, "u1").put(SpKeys.nameKey(), "微信骑手").commit()
    }

    @Test
    fun aNewNicknameIsSentAndStoredAndAnEmptyOneIsRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditUserNameDialog::class.java).putExtra("nick", "骑手")
        val dialog = Robolectric.buildActivity(EditUserNameDialog::class.java, intent).setup().get()
        assertEquals("骑手", dialog.findViewById<EditText>(R.id.et_content).text.toString())
        // Counting requests before the empty submit proves that the refusal sends nothing.
        val sent = BikeServer.requests.size
        dialog.type(R.id.et_content, "")
        dialog.click(R.id.action_sure)
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, BikeServer.requests.size)

        dialog.type(R.id.et_content, "新名字")
        dialog.click(R.id.action_sure)
        // The dialog finishes after the update, so isFinishing marks the end of the round trip.
        waitFor { dialog.isFinishing }
        assertEquals(mapOf("id" to "u1", "nickName" to "新名字"), BikeServer.last(ApiEndpoints.UPDATE_USER_INFO)!!.params)
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
        assertEquals("新名字", SPUtils.instance().getString(SpKeys.nameKey()))
    }

    @Test
    fun thePhoneIsChangedWithACodeAndAMalformedOneIsRefused() {
        LQApplication.servicePhone = "4000000000"
        val myPhone = Robolectric.buildActivity(MyPhoneActivity::class.java).setup()
        myPhone.get().click(R.id.btn_action)
        val modify = Robolectric.buildActivity(ModifyPhoneActivity::class.java, shadowOf(myPhone.get()).nextStartedActivity).setup().get()
        // Ten digits are refused before any code is requested; the eleven-digit number below is
        // accepted.
        modify.type(R.id.et_phone, "1381111222")
        modify.click(R.id.tv_get_code)
        assertEquals("请输入有效的新手机号！", ShadowToast.getTextOfLatestToast())

        modify.type(R.id.et_phone, "13811112222")
        modify.click(R.id.tv_get_code)
        // The test waits until BikeServer.smsCode has a code for the new number, then types that
        // code in.
        waitFor { BikeServer.smsCode("13811112222") != null }
        modify.type(R.id.et_old_phone, "13800000000")
        modify.type(R.id.et_code, BikeServer.smsCode("13811112222")!!)
        modify.click(R.id.action_sure)
        waitFor { modify.isFinishing }
        assertEquals("13811112222", BikeServer.last(ApiEndpoints.UP_PHONE)!!.params["phone"])
        // Pausing and resuming MyPhoneActivity is expected to make it show the newly saved number.
        myPhone.pause().resume()
        assertEquals("当前手机号为13811112222", myPhone.get().findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun weChatIsUnbound() {
        val activity = Robolectric.buildActivity(UnBindWeChatActivity::class.java).setup().get()
        assertEquals("微信骑手", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        activity.click(R.id.tv_unbind)
        waitFor { activity.isFinishing }
        assertEquals("u1", BikeServer.last(ApiEndpoints.PHONE_UNBIND_WX)!!.params["userId"])
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun theProfileShowsTheUsersDataFromTheServerAndOpensTheNicknameDialog() {
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // mUserInfo is set once the user info arrives. The fields below are checked against it,
        // and the phone is also expected under SpKeys.PHONE.
        waitFor { activity.mUserInfo != null }
        assertEquals("u1", BikeServer.last(ApiEndpoints.GET_USER_INFO)!!.params["id"])
        assertEquals("骑手", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("8\n骑行次数", activity.findViewById<TextView>(R.id.tv_ride_count).text.toString())
        assertEquals("13800000000", activity.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("99.00元", activity.findViewById<TextView>(R.id.tv_deposit).text.toString())
        assertEquals("13800000000", SPUtils.instance().getString(SpKeys.PHONE))
        activity.click(R.id.action_nick)
        assertEquals("骑手", shadowOf(activity).nextStartedActivity.getStringExtra("nick"))
    }

    @Test
    fun aNewAvatarIsCroppedUploadedAndSentAsTheHeadImage() {
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        activity.click(R.id.cardHead)
        val pick = shadowOf(activity).nextStartedActivity
        // A 40 by 30 bitmap saved to the cache is returned to the screen as the picked photo's
        // path.
        val photo = FileUtils.saveToCache(activity, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra(SelectPhotoDialog.PATH, photo.path))
        // Receiving the picked path makes the screen start the crop activity. That activity is
        // built from the same Intent, and its result is handed back.
        val cropIntent = shadowOf(activity).nextStartedActivity
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        // The stored avatar is written at the end of the chain and must equal the uploaded URL
        // sent as headImage.
        waitFor { SPUtils.instance().getString(SpKeys.avatarKey()).isNotEmpty() }
        val url = BikeServer.last(ApiEndpoints.UPDATE_USER_INFO)!!.params["headImage"]!!
        assertTrue(url, url.startsWith(ApiEndpoints.BASE_URL + "upload/"))
        assertEquals(url, SPUtils.instance().getString(SpKeys.avatarKey()))
    }

    @Test
    fun theCommentsTabListsTheCommentsAboutTheUser() {
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // Page 1 of the ViewPager holds UserCommentsFragment, whose first request asks for page 1
        // of u1's comments.
        activity.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        val comments = activity.supportFragmentManager.fragments.filterIsInstance<UserCommentsFragment>().first()
        waitFor { comments.view?.findViewById<TextView>(R.id.tv_content) != null }
        assertEquals("很好玩", comments.view!!.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(mapOf("id" to "u1", "page" to "1"), BikeServer.last(ApiEndpoints.GET_COMMENT_LIST)!!.params)
    }
}
