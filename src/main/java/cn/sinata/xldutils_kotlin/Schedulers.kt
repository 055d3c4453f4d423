package cn.sinata.xldutils_kotlin

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 在 io 线程订阅，在主线程接收。
 */
fun <T> Flowable<T>.ioToMain(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * 请求时配合 showLoading 使用：在 io 线程请求、主线程回调，加载框由订阅者关闭。
 */
fun <T> Flowable<T>.withLoading(): Flowable<T> = ioToMain()
