package cn.sinata.xldutils_kotlin.helpers

/**
 * 输入校验。
 */
object ValidateUtils {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /** 是否是 11 位大陆手机号 */
    fun isMobile(phone: String?): Boolean = phone != null && MOBILE.matches(phone)
}
