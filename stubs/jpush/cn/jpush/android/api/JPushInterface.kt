// 代替极光推送 SDK 的 cn.jpush.android.api.JPushInterface：这里没有推送服务，setAlias 只记下别名；
// 推送广播的 action 和附加数据的键是接收者 JReceiver 读的常量。
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    const val ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED"
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
    const val EXTRA_MESSAGE = "cn.jpush.android.MESSAGE"

    /** 当前设备的别名，推送按它找人 */
    internal var alias: String? = null

    fun setAlias(context: Context, sequence: Int, alias: String) {
        this.alias = alias
    }
}
