package cn.sinata.xldutils_kotlin.data

/**
 * 服务器返回的统一结构：code 为 0 表示成功，sys 为服务器时间（毫秒）。
 */
class ResultData<T> {
    var code: Int = -1
    var msg: String? = null
    var data: T? = null
    var sys: Long? = null
}
