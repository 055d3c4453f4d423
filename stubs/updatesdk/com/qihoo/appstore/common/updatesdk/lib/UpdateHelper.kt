// 代替应用商店的更新 SDK（com.qihoo.appstore.common.updatesdk.lib.UpdateHelper）：这里没有商店，查不到新版本，
// 什么也不做。
package com.qihoo.appstore.common.updatesdk.lib

class UpdateHelper private constructor() {

    companion object {
        private val instance = UpdateHelper()

        @JvmStatic
        fun getInstance() = instance
    }

    /** 自动检查更新：没有新版本 */
    fun autoUpdate(packageName: String, isShowToast: Boolean, interval: Long) {}

    /** 手动检查更新：没有新版本 */
    fun manualUpdate(packageName: String) {}
}
