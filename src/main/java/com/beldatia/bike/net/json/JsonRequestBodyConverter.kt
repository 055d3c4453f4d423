/*
 * Retrofit request-body converter that sends a value's toString() text as a UTF-8 JSON body.
 */
package com.beldatia.bike.net.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter
import java.io.IOException

/**
 * Sends the value's string form as <code>application/json; charset=UTF-8</code>.
 *
 */
internal class JsonRequestBodyConverter<T>
constructor(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

    @Throws(IOException::class)
    fun toRequestBody(value: T): RequestBody {
        // The JSON comes from toString(), not from the Gson adapter, so T's toString must yield
        // the JSON text, as Gson's JsonObject does.
        val postBody = value.toString()
        return RequestBody.create(MEDIA_TYPE, postBody)
    }


    private fun buildPostRequest(mParams: Map<String, String>?): RequestBody {
        // A null map gives an empty form body.
        val map = mParams ?: HashMap<String, String>()
        //添加请求参数
        val builder = FormBody.Builder()
        for ((key, value) in map) {
            builder.add(key, value)
        }
        return builder.build()
    }

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        return toRequestBody(value)
    }

    companion object {

        /**
         * Parsed once and shared by every JSON body this class builds.
         */
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    }
}
