/*
 * Tests the account gate screens against BikeServer: login, phone binding, real-name and foreign
 * certification, deposit refund, the allCheck chain, and deposit payment by Alipay and WeChat.
 * Each test builds an activity with Robolectric, types into fields and clicks views. It then uses
 * waitFor to drain the main looper until the asynchronous answer shows up as a toast, a finishing
 * screen or a started activity. The assertions read back the request parameters that BikeServer
 * recorded and the values the screens stored in SPUtils.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.R
import com.beldatia.bike.answer
import com.beldatia.bike.photo
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.server.BikeServer
import com.beldatia.bike.utils.AppConstants.SpKeys
import com.beldatia.bike.utils.IdCardUtils
import com.beldatia.bike.utils.allCheck
import com.beldatia.bike.wxapi.WXPayEntryActivity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountGateTest {

    /**
     * Polls for up to 10 seconds. Each pass runs the tasks queued on the main looper, where
     * replies posted from other threads land, then sleeps 10 ms. A condition that never becomes
     * true fails at the final assertTrue instead of hanging the test.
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
     * These helpers look views up by id on the activity; click goes through TextView so it also
     * works for the buttons used here.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    /** 发短信，把服务器发出的验证码填进输入框 */
    private fun Activity.fillPhoneAndCode(phone: String) {
        type(R.id.et_phone, phone)
        click(R.id.tv_get_code)
        // Both parts must hold: the server has issued a code for this phone, and the screen has
        // shown its sent toast. Only then is the code typed.
        waitFor { BikeServer.smsCode(phone) != null && ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        type(R.id.et_code, BikeServer.smsCode(phone)!!)
    }

    @Test
    fun loginStoresTheAccountAndAnswersOk() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.fillPhoneAndCode("13911112222")
        login.click(R.id.action_login)
        waitFor { login.isFinishing }
        // RESULT_OK is what tells the caller that login succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val sp = SPUtils.instance()
        assertTrue(sp.getBoolean(SpKeys.IS_LOGIN))
        assertEquals("13911112222", sp.getString(SpKeys.PHONE))
        // The stored phone must be the very value sent in the LOGIN request, not just a
        // well-formed number.
        assertEquals(BikeServer.last(ApiEndpoints.LOGIN)!!.params["phone"], sp.getString(SpKeys.PHONE))
        assertTrue(sp.getString(SpKeys.USER_ID).isNotEmpty())
        assertTrue(sp.getBoolean(SpKeys.IS_CERTIFIED))
        assertEquals(2, sp.getInt(SpKeys.DEPOSIT_STATUS))
    }

    @Test
    fun loginRefusesAnEmptyCodeOrABadPhone() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val sent = BikeServer.requests.size
        login.type(R.id.et_phone, "1391111")
        login.click(R.id.action_login)
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())
        login.type(R.id.et_phone, "13911113333")
        login.click(R.id.action_login)
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, BikeServer.requests.size)
        assertTrue(!login.isFinishing)
    }

    @Test
    fun bindPhoneRefusesAWrongCodeThenStoresThePhone() {
        SPUtils.instance().put(SpKeys.USER_ID, "u7").commit()
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        bind.fillPhoneAndCode("13922223333")
        // Appending "0" makes a code that cannot equal the one sent. The server rejects it and the
        // screen must stay open.
        bind.type(R.id.et_code, BikeServer.smsCode("13922223333") + "0")
        bind.click(R.id.action_sure)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(!bind.isFinishing)
        bind.type(R.id.et_code, BikeServer.smsCode("13922223333")!!)
        bind.click(R.id.action_sure)
        waitFor { bind.isFinishing }
        assertEquals("13922223333", SPUtils.instance().getString(SpKeys.PHONE))
        assertEquals("u7", BikeServer.last(ApiEndpoints.BINDING)!!.params["id"])
    }

    @Test
    fun certificationChecksTheIdCardBeforeSending() {
        // A phone is stored here, unlike the next test, where it is missing and the deposit step
        // waits for it to be fetched.
        SPUtils.instance().put(SpKeys.USER_ID, "u8").put(SpKeys.IS_LOGIN, true).put(SpKeys.PHONE, "13800000000").commit()
        val screen = Robolectric.buildActivity(RealNameCertificationActivity::class.java).setup().get()
        // Startup work is drained before the request count is taken, so startup calls do not count
        // against sent.
        shadowOf(Looper.getMainLooper()).idle()
        val sent = BikeServer.requests.size
        screen.type(R.id.et_name, "张三")
        screen.type(R.id.et_idCard, "110105194912310021")
        screen.click(R.id.action_sure)
        // The toast must be exactly the message IdCardUtils gives for this number.
        assertEquals(IdCardUtils.idValidated("110105194912310021"), ShadowToast.getTextOfLatestToast())
        assertEquals(sent, BikeServer.requests.size)

        screen.type(R.id.et_idCard, "11010519491231002x")
        screen.click(R.id.action_sure)
        waitFor { screen.isFinishing }
        assertEquals("11010519491231002X", BikeServer.last(ApiEndpoints.REAL_NAME)!!.params["idCard"])
        assertTrue(SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED))
        // 认证通过后继续去缴纳押金
        assertEquals(PayDepositActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun certificationWithNoStoredPhoneStillLeadsToTheDepositAfterTheScreenCloses() {
        SPUtils.instance().put(SpKeys.USER_ID, "u8").put(SpKeys.IS_LOGIN, true).commit()
        val controller = Robolectric.buildActivity(RealNameCertificationActivity::class.java).setup()
        val screen = controller.get()
        screen.type(R.id.et_name, "张三")
        screen.type(R.id.et_idCard, "11010519491231002X")
        screen.click(R.id.action_sure)
        waitFor { screen.isFinishing }
        // The activity is destroyed before the phone lookup answers. The later start of
        // PayDepositActivity must therefore not depend on the screen still being alive.
        controller.pause().stop().destroy()
        // 手机号查询的回答在页面关闭之后才到
        waitFor { SPUtils.instance().getString(SpKeys.PHONE) == "13800000000" }
        assertEquals(PayDepositActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun foreignCertificationSendsBothPhotosAndStaysUnderReview() {
        SPUtils.instance().put(SpKeys.USER_ID, "u8").put(SpKeys.IS_LOGIN, true).commit()
        val screen = Robolectric.buildActivity(RealNameCertificationActivity::class.java).setup().get()
        // Idling after the click lets anything the change button posts run before the foreign-card
        // fields are filled.
        screen.click(R.id.action_change)
        shadowOf(Looper.getMainLooper()).idle()
        screen.type(R.id.et_name, "John Smith")
        screen.type(R.id.et_cardNum, "E1234567")
        screen.type(R.id.et_nationality, "英国")
        // Each picker click is answered with an Intent carrying a file path under
        // SelectPhotoDialog.PATH, so both photo slots are set before submitting.
        for (picker in listOf(R.id.imageView, R.id.imageView1)) {
            screen.findViewById<View>(picker).performClick()
            screen.answer(Intent().putExtra(SelectPhotoDialog.PATH, photo()))
        }
        screen.click(R.id.action_sure)
        val form = screen.supportFragmentManager.findFragmentById(R.id.container)!!
        // The tip dialog belongs to the form fragment's child manager, not the activity's. The
        // test treats its view appearing as the sign that the upload and the CERTIFICATE request
        // are done.
        waitFor { form.childFragmentManager.findFragmentByTag("tip")?.view != null }
        val p = BikeServer.last(ApiEndpoints.CERTIFICATE)!!.params
        assertEquals(listOf("E1234567", "英国"), listOf(p["cardNum"], p["nationality"]))
        // The hand-held photo is sent as an address under BASE_URL + "upload/", which means the
        // uploaded address goes out rather than the local file path.
        assertTrue(p["holdNatFacePhotoUrl"]!!.startsWith(ApiEndpoints.BASE_URL + "upload/"))
        form.childFragmentManager.findFragmentByTag("tip")!!.view!!.findViewById<View>(R.id.action_sure).performClick()
        assertTrue(screen.isFinishing)
        // 审核中：未认证
        assertEquals(2, SPUtils.instance().getInt(SpKeys.CERTIFICATION_STATUS))
        assertTrue(!SPUtils.instance().getBoolean(SpKeys.IS_CERTIFIED))
    }

    @Test
    fun refundAsksFirstThenAnswersOk() {
        SPUtils.instance().put(SpKeys.USER_ID, "u9").commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), MyDepositActivity::class.java).putExtra("money", 99.0)
        val screen = Robolectric.buildActivity(MyDepositActivity::class.java, intent).setup().get()
        // The extra 99.0 is shown with two decimals, followed by a line break and the label.
        assertEquals("99.00\n我的押金(元)", screen.findViewById<TextView>(R.id.tv_content).text.toString())
        screen.click(R.id.tv_action)
        shadowOf(Looper.getMainLooper()).idle()
        (screen.supportFragmentManager.findFragmentByTag("tip") as ConfirmDialog).view!!.findViewById<View>(R.id.action_sure).performClick()
        waitFor { screen.isFinishing }
        assertEquals("u9", BikeServer.last(ApiEndpoints.RETREAT_DEPOSIT)!!.params["userId"])
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun allCheckWalksLoginPhoneRealNameThenDeposit() {
        var passed = false
        // Each call builds a fresh MyDepositActivity and runs allCheck on it. It returns the class
        // name of the activity allCheck started, or null when nothing was started.
        fun next(): String? {
            val host = Robolectric.buildActivity(MyDepositActivity::class.java).setup().get()
            host.allCheck { passed = true }
            // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the
            // next line still returns it.
            waitFor { passed || shadowOf(host).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null }
            return shadowOf(host).nextStartedActivity?.component?.className
        }
        // With nothing stored, the chain starts at login.
        assertEquals(LoginActivity::class.java.name, next())
        SPUtils.instance().put(SpKeys.IS_LOGIN, true).put(SpKeys.USER_ID, "u10").commit()
        // 没有手机号时先问服务器；已绑定则存下手机号，再去实名认证
        assertEquals(RealNameCertificationActivity::class.java.name, next())
        assertEquals("13800000000", SPUtils.instance().getString(SpKeys.PHONE))
        SPUtils.instance().put(SpKeys.CERTIFICATION_STATUS, 2).commit()
        // Certification status 2 with IS_CERTIFIED still false stops at the review toast and
        // starts nothing.
        assertNull(next())
        assertEquals("您的认证资料正在审核中，请等待审核通过后再试！", ShadowToast.getTextOfLatestToast())
        SPUtils.instance().put(SpKeys.IS_CERTIFIED, true).commit()
        // Once IS_CERTIFIED is true, the chain moves on to the deposit even though status 2 is
        // still stored.
        assertEquals(PayDepositActivity::class.java.name, next())
        SPUtils.instance().put(SpKeys.DEPOSIT_STATUS, 2).commit()
        // With deposit status 2, every step passes: nothing is started and the callback sets
        // passed.
        assertNull(next())
        assertTrue(passed)
    }

    private fun openPayDeposit(): PayDepositActivity {
        SPUtils.instance().put(SpKeys.USER_ID, "u11").commit()
        val screen = Robolectric.buildActivity(PayDepositActivity::class.java).setup().get()
        // The test waits for the deposit price to load, because PAY_INFO later carries it as
        // "99.0".
        waitFor { screen.findViewById<TextView>(R.id.tv_money).text.toString() == "99.00元" }
        return screen
    }

    @Test
    fun alipayUnpaidKeepsTheScreenAndPaidStoresTheDeposit() {
        val alipay = "com.eg.android.AlipayGphone"
        // The package and its MAIN activity are registered so that Robolectric's package manager
        // reports the Alipay package as installed and launchable.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = alipay; applicationInfo = ApplicationInfo().apply { packageName = alipay } })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).setPackage(alipay),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = alipay; name = "Main" } })
        val screen = openPayDeposit()
        screen.click(R.id.rb_alipay)
        screen.click(R.id.action_submit)
        // Submitting before the agreement box is ticked is refused with this toast.
        assertEquals("请先阅读并同意示例单车支付声明！", ShadowToast.getTextOfLatestToast())
        screen.click(R.id.cb_agreement)
        screen.click(R.id.action_submit)
        // By default the PayTask stub answers cancelled (6001). The screen must stay open with
        // deposit status 0.
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // type "1" together with orderType "1" is the deposit order; the price goes out as the
        // Double 99.0.
        assertEquals(mapOf("userId" to "u11", "type" to "1", "orderType" to "1", "price" to "99.0"),
                BikeServer.last(ApiEndpoints.PAY_INFO)!!.params.filterKeys { it in setOf("userId", "type", "orderType", "price") })
        assertTrue(!screen.isFinishing)
        assertEquals(0, SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS))

        // answerPaid is a static flag shared by every test in the JVM. The finally block resets
        // it, so a failure here cannot leave later tests seeing paid answers.
        PayTask.answerPaid = true
        try {
            screen.click(R.id.action_submit)
            waitFor { screen.isFinishing }
        } finally {
            PayTask.answerPaid = false
        }
        assertEquals(2, SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun weChatAnswerThroughItsEntryScreenCompletesThePayment() {
        val screen = openPayDeposit()
        val app = RuntimeEnvironment.getApplication()
        // 微信按命名规则把支付结果送到 包名.wxapi.WXPayEntryActivity
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = "${app.packageName}.wxapi.WXPayEntryActivity"
            bundle = Bundle().also { PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(it) }
        })
        val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get()
        waitFor { screen.isFinishing }
        assertTrue(entry.isFinishing)
        assertEquals(2, SPUtils.instance().getInt(SpKeys.DEPOSIT_STATUS))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
