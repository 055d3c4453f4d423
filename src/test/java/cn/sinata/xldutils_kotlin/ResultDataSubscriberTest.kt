/*
 * Checks how ResultDataSubscriber handles ResultData on a BaseActivity. Each request shows the
 * loading dialog, subscribes, drains the main looper and expects the dialog to be gone. Code 0
 * passes the data to onSuccess. Other codes and errors show a toast with the server message, the
 * ApiException message or a fixed network text, and code 10000 finishes the activity.
 */
package cn.sinata.xldutils_kotlin

import android.os.Looper
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.rxutils.ApiException
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ResultDataSubscriberTest {

    private val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    private var received: String? = null

    private fun result(code: Int, msg: String, data: String? = null) =
            ResultData<String>().also { it.code = code; it.msg = msg; it.data = data }

    private fun request(flowable: Flowable<ResultData<String>>) {
        activity.showLoading()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        flowable.subscribe(object : ResultDataSubscriber<String>(activity) {
            override fun onSuccess(msg: String?, data: String?) {
                received = data
            }
        })
        // Idling the main looper runs all queued work before the dialog state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun successGivesTheData() {
        request(Flowable.just(result(0, "成功", "42")))
        assertEquals("42", received)
    }

    @Test
    fun serverErrorAndFailureShowTheirMessage() {
        request(Flowable.just(result(1, "余额不足")))
        // A non-zero code never reaches onSuccess, so received stays null.
        assertNull(received)
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        request(Flowable.error(ApiException("上传失败！")))
        assertEquals("上传失败！", ShadowToast.getTextOfLatestToast())
        // An IOException shows the generic network text instead of its own message.
        request(Flowable.error(IOException("timeout")))
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun invalidTokenClosesTheScreen() {
        request(Flowable.just(result(10000, "请重新登录")))
        assertTrue(activity.isFinishing)
    }
}
