package cn.sinata.xldutils_kotlin.rx

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

/**
 * 事件总线：post 的事件按类型发给 toFlowable 的订阅者。
 */
class RxBus private constructor() {

    private val processor = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) {
        processor.onNext(event)
    }

    fun <T> toFlowable(type: Class<T>): Flowable<T> = processor.ofType(type)

    companion object {
        private val bus = RxBus()

        fun get(): RxBus = bus
    }
}
