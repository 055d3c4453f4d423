/*
 * Builds one shared Retrofit instance on ApiEndpoints.BASE_URL that parses responses with Gson and
 * lets service methods return RxJava 2 types.
 */
package com.beldatia.bike.api

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求客户端：服务器地址取 ApiEndpoints.BASE_URL，返回 Flowable，Gson 解析
 */
object RetrofitClient {

    val instance: Retrofit = Retrofit.Builder()
            .baseUrl(ApiEndpoints.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
}
