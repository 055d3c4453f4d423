/*
 * Runs a local HTTP server that rebuilds each reply from its data file on every request. A request
 * changes later replies only through the sequence number, the stored SMS codes and the uploaded
 * files. A path with no data file gets 404. A request that carries both a phone and a code fails
 * with an error when no code was sent to that phone.
 */
package com.beldatia.bike.server

import com.beldatia.bike.api.ApiEndpoints
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 代替单车平台的服务器（它指挥车锁，不在此重建）：本机 127.0.0.1 上的 MockWebServer。
 * 每个接口路径的回答取自 stubs/server/data/<路径>.json，其中 ${参数名} 换成请求自己的值，
 * ${seq} 换成新编号，${time} 换成当前时间（秒），${server} 换成本服务器地址。某个参数取某个值时另有回答的，放在
 * <路径>@<参数名>=<值>.json（按请求中参数的先后找第一个，如某一页、某一类）。发短信时记下验证码，带 phone 和 code 的请求
 * 须与之相符。上传的图片按回答中的地址取回。收到的请求都记在 requests 中。
 */
object BikeServer {

    class Request(val path: String, val params: Map<String, String>)

    val requests: MutableList<Request> = Collections.synchronizedList(ArrayList())
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val uploads = ConcurrentHashMap<String, ByteArray>()
    private val seq = AtomicInteger(1000)
    private val dataDir = File(System.getProperty("basedir", "."), "stubs/server/data")

    private val url: String by lazy {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        "http://127.0.0.1:${server.port}/".also { System.setProperty("bike.server", it) }
    }

    /** 启动一次，并在应用第一次请求前把 bike.server 指向它 */
    fun start(): String = url

    /** 该路径最近收到的请求 */
    fun last(path: String): Request? = synchronized(requests) { requests.lastOrNull { it.path == path } }

    /** 发到该手机号的验证码 */
    fun smsCode(phone: String): String? = smsCodes[phone]

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl.pathSegments().joinToString("/")
        uploads[path]?.let { return MockResponse().setBody(Buffer().write(it)) }
        val body = request.body.readByteArray()
        val params = LinkedHashMap<String, String>()
        request.requestUrl.queryParameterNames().forEach { params[it] = request.requestUrl.queryParameter(it) ?: "" }
        val type = request.getHeader("Content-Type") ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) {
            String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.forEach {
                val kv = it.split('=', limit = 2)
                params[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }
        }
        requests.add(Request(path, params))
        val n = seq.incrementAndGet().toString()
        if (type.startsWith("multipart/")) {
            // 取第一个文件表单项：文件名与内容
            val text = String(body, Charsets.ISO_8859_1)
            val boundary = "\r\n--" + type.substringAfter("boundary=")
            val name = Regex("filename=\"([^\"]*)\"").find(text)?.groupValues?.get(1) ?: "file"
            val start = text.indexOf("\r\n\r\n") + 4
            params["filename"] = name
            uploads["upload/$n/$name"] = text.substring(start, text.indexOf(boundary, start)).toByteArray(Charsets.ISO_8859_1)
        }
        val phone = params["phone"]
        if (path == ApiEndpoints.SEND_SMS && phone != null) {
            smsCodes[phone] = String.format("%04d", Random().nextInt(10000))
        }
        val code = params["code"]
        if (phone != null && code != null && smsCodes[phone] != code) {
            return json("{\"code\":1,\"msg\":\"验证码错误\"}")
        }
        val file = params.map { File(dataDir, "$path@${it.key}=${it.value}.json") }.firstOrNull { it.isFile }
                ?: File(dataDir, "$path.json")
        if (!file.isFile) return MockResponse().setResponseCode(404)
        val values = params + mapOf("seq" to n, "time" to (System.currentTimeMillis() / 1000).toString(), "server" to url)
        return json(Regex("\\$\\{(\\w+)}").replace(file.readText()) {
            (values[it.groupValues[1]] ?: "").replace("\\", "\\\\").replace("\"", "\\\"")
        })
    }

    private fun json(text: String) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text)
}
