package cn.sinata.xldutils_kotlin.helpers

import android.content.Context
import android.content.SharedPreferences
import cn.sinata.xldutils_kotlin.xldUtils

/**
 * SharedPreferences 工具：一个文件；put / remove 可连写，最后 commit 保存。
 */
class SPUtils private constructor() {

    private val sp: SharedPreferences
        get() = xldUtils.getContext()!!.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = null

    private fun editor(): SharedPreferences.Editor = editor ?: sp.edit().also { editor = it }

    fun getString(key: String, defValue: String = ""): String = sp.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int = 0): Int = sp.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = sp.getBoolean(key, defValue)

    /**
     * 按值的类型保存（Int、Boolean，其余存为字符串）；null 删除该键。
     */
    fun put(key: String, value: Any?): SPUtils {
        when (value) {
            null -> editor().remove(key)
            is Int -> editor().putInt(key, value)
            is Boolean -> editor().putBoolean(key, value)
            else -> editor().putString(key, value.toString())
        }
        return this
    }

    fun remove(key: String): SPUtils {
        editor().remove(key)
        return this
    }

    fun commit(): Boolean {
        val result = editor?.commit() ?: true
        editor = null
        return result
    }

    companion object {
        private const val NAME = "xldutils_sp"
        private val INSTANCE = SPUtils()

        fun instance(): SPUtils = INSTANCE
    }
}
