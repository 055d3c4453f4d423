package cn.sinata.xldutils_kotlin.rx

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.sinata.xldutils_kotlin.log
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 普通数据流（RxBus、计时）的订阅者，宿主 Activity 销毁时自动取消订阅。
 */
abstract class RxSubscriber<T>(private val host: Activity) : DisposableSubscriber<T>() {

    private val watcher = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            if (activity === host) {
                dispose()
                host.application.unregisterActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    override fun onStart() {
        super.onStart()
        host.application.registerActivityLifecycleCallbacks(watcher)
    }

    override fun onError(t: Throwable) {
        log(this, t.toString())
        host.application.unregisterActivityLifecycleCallbacks(watcher)
    }

    override fun onComplete() {
        host.application.unregisterActivityLifecycleCallbacks(watcher)
    }
}
