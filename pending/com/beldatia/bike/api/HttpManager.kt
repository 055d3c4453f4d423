package com.beldatia.bike.api

import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultException
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.Callable

object HttpManager {

    /**
     * 上传文件
     */
    internal object UploadResultMapper : Function<ResultData<JsonObject>, Publisher<out String>> {

        /**
         * Returns a stream with exactly one item (the uploaded image URL) or one ResultException
         * error.
         */
        override fun apply(t: ResultData<JsonObject>): Publisher<out String> {
            return extractImageUrl(t)
        }

        private fun extractImageUrl(result: ResultData<JsonObject>): Publisher<out String> {
            return if (result.code == 0) {
                if (result.data != null) {
                    Flowable.just(result.data!!.optString("imgUrl"))
                } else {
                    Flowable.error<String>(Callable { ResultException("上传失败！") })
                }
            } else {
                // A non-zero code fails with the server's own message. A zero code with no data
                // fails with a fixed upload-failed message.
                Flowable.error<String>(Callable { ResultException(result.msg) })
            }
        }
    }


}
