package cn.sinata.xldutils_kotlin.rxutils

/**
 * 接口错误：message 是给用户看的提示，code 是服务器返回码（本地错误为 -1）。
 */
class ApiException(msg: String?, val code: Int = -1) : RuntimeException(msg)
