/*
 * Holds app-wide values in the companion object. From onCreate it tracks live activities through
 * lifecycle callbacks: each activity is added when it is created and removed when it is destroyed.
 * The last entry in the list is therefore the most recently created activity that is still alive.
 */
package com.beldatia.bike.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.sinata.xldutils_kotlin.xldUtils

/**
 * 应用入口：初始化工具库（Fresco），保存全局位置、客服电话、营业时间和打开的页面。
 */
open class LQApplication : Application() {

    companion object {
        /** 当前位置，定位回调写入 */
        var lat = 0.0
        var lng = 0.0
        var startTime = ""
        var endTime = ""
        /** 客服电话，首页数据写入 */
        var servicePhone: String? = null
        /**
         * Read and written only through isLoggedIn and setLoggedIn, and starts as false.
         */
        private var loggedIn = false

        /** 登录失效是否已经处理 */
        fun isLoggedIn() = loggedIn

        fun setLoggedIn(loggedIn: Boolean) {
            this.loggedIn = loggedIn
        }
    }

    /** 打开中的页面，栈顶在最后 */
    val activityList = ArrayList<Activity>()

    override fun onCreate() {
        super.onCreate()
        xldUtils.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * For example, with two live activities this gives activities=2 and reports the later-created
     * one's localClassName as top; with none, top is null.
     */
    fun appState() = "activities=${activityList.size}, top=${activityList.lastOrNull()?.localClassName}"
}
