package com.beldatia.bike.api

import android.os.Looper
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.rxutils.ApiException
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.model.Notice
import com.beldatia.bike.model.UserInfo
import com.beldatia.bike.server.BikeServer
import com.google.gson.JsonObject
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {

    private fun <T> await(f: Flowable<T>): Pair<T?, Throwable?> {
        var got: T? = null
        var err: Throwable? = null
        f.subscribe({ got = it }, { err = it })
        val end = System.currentTimeMillis() + 10_000
        while (got == null && err == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Both values are null if ten seconds pass and nothing arrives.
        return got to err
    }

    @Test
    fun loginAndNoticeListComeBackAsModelsWithTheCallersParameters() {
        // An SMS is requested first, so the server has a code for this number to return.
        await(HttpManager.sendSms("13812345678", 1))
        val login: ResultData<UserInfo> = await(HttpManager.login("13812345678", BikeServer.smsCode("13812345678")!!)).first!!
        assertEquals(0, login.code)
        assertEquals("13812345678", login.data!!.phone)

        val notices: ResultData<ArrayList<Notice>> = await(HttpManager.getNoticeList(login.data!!.id, 2, 3)).first!!
        assertEquals("系统通知", notices.data!![0].title)
        // Numeric arguments reach the server as strings: type 2 arrives as "2" and page 3 as "3".
        assertEquals(mapOf("userId" to login.data!!.id, "type" to "2", "page" to "3"), BikeServer.last(ApiEndpoints.NOTICE_LIST)!!.params)
    }

    @Test
    fun aNonZeroCodeReachesTheSubscribersErrorPathWithTheServersMessage() {
        await(HttpManager.sendSms("13900000001", 1))
        var failure: Pair<Int, String>? = null
        // No activity is given, and the result is read only through onFailure.
        HttpManager.login("13900000001", "0000x").subscribe(object : ResultDataSubscriber<UserInfo>(null as BaseActivity?) {
            override fun onSuccess(msg: String?, data: UserInfo?) {}
            override fun onFailure(code: Int, msg: String) { failure = code to msg }
        })
        val end = System.currentTimeMillis() + 10_000
        while (failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The wrong code 0000x must produce code 1 together with the server message.
        assertEquals(1 to "验证码错误", failure)
    }

    @Test
    fun uploadFileReturnsTheImageUrl() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "face.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val url = await(HttpManager.uploadFile(RuntimeEnvironment.getApplication(), file)).first!!
        // The URL must start with BASE_URL and end with the file name, and it also serves as the
        // failure message.
        assertTrue(url, url.startsWith(ApiEndpoints.BASE_URL) && url.endsWith("/face.png"))
    }

    @Test
    fun uploadResultMapperFailsOnAnErrorCodeOrMissingData() {
        val failed = ResultData<JsonObject>().apply { code = 3; msg = "图片过大" }
        val e = await(Flowable.fromPublisher(HttpManager.UploadResultMapper.apply(failed))).second as ApiException
        // An error code becomes an ApiException that carries the server message and that same
        // code.
        assertEquals("图片过大" to 3, e.message to e.code)
        val empty = ResultData<JsonObject>().apply { code = 0 }
        // Code 0 with no data also fails, with the fixed message 上传失败！.
        assertEquals("上传失败！", await(Flowable.fromPublisher(HttpManager.UploadResultMapper.apply(empty))).second!!.message)
    }
}
