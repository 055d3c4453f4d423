package cn.sinata.xldutils_kotlin.receivers

/**
 * 库内使用的广播 action。
 */
object Receivers {
    /** 登录失效（服务器返回 10000）时发出，未登录的页面收到后关闭 */
    const val ACTION_TOKEN_INVALID = "cn.sinata.xldutils_kotlin.action.TOKEN_INVALID"
}
