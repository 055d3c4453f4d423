package com.beldatia.bike.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.EditUserNameDialog
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.ui.mine.ModifyPhoneActivity
import com.beldatia.bike.ui.other.MyPhoneActivity
import com.beldatia.bike.ui.other.UnBindWeChatActivity
import com.beldatia.bike.utils.AppConstants.SpKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    @Before
    fun user() {
        SPUtils.instance().put(SpKeys.USER_ID, "u1").put(SpKeys.wxName, "微信骑手").commit()
    }

    @Test
    fun aNewNicknameIsSentAndStoredAndAnEmptyOneIsRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditUserNameDialog::class.java).putExtra("nick", "骑手")
        val dialog = Robolectric.buildActivity(EditUserNameDialog::class.java, intent).setup().get()
        assertEquals("骑手", dialog.findViewById<EditText>(R.id.et_content).text.toString())
        val sent = BikeServer.requests.size
        dialog.type(R.id.et_content, "")
        dialog.click(R.id.action_sure)
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, BikeServer.requests.size)

        dialog.type(R.id.et_content, "新名字")
        dialog.click(R.id.action_sure)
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
        modify.type(R.id.et_phone, "1381111222")
        modify.click(R.id.tv_get_code)
        assertEquals("请输入有效的新手机号！", ShadowToast.getTextOfLatestToast())

        modify.type(R.id.et_phone, "13811112222")
        modify.click(R.id.tv_get_code)
        waitFor { BikeServer.smsCode("13811112222") != null }
        modify.type(R.id.et_old_phone, "13800000000")
        modify.type(R.id.et_code, BikeServer.smsCode("13811112222")!!)
        modify.click(R.id.action_sure)
        waitFor { modify.isFinishing }
        assertEquals("13811112222", BikeServer.last(ApiEndpoints.UP_PHONE)!!.params["phone"])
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
}
