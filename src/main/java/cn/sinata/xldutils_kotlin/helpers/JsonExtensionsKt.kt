/*
 * Adds lenient typed getters to Gson's JsonObject, each returning the key's value converted to the
 * requested type or the caller's default. The key is checked with has first, and any exception
 * from the conversion is printed and swallowed. So a missing key, a JSON null or a value of the
 * wrong shape all yield the default.
 */
package cn.sinata.xldutils_kotlin.helpers

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonObject.optString(key: String, defValue: String = ""): String {
    var result = defValue
    try {
        if (this.has(key)) {
            // A number such as 5 comes back as "5", while an object value throws and gives
            // defValue.
            result = this.get(key).asString
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun JsonObject.optInt(key: String, defValue: Int = 0): Int {
    var result = defValue
    try {
        if (this.has(key)) {
            // Gson parses string primitives here, so {"n":"12"} gives 12, while {"n":"x"} throws
            // NumberFormatException and returns defValue.
            result = this.get(key).asInt
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun JsonObject.optFloat(key: String, defValue: Float = 0f): Float {
    var result = defValue
    try {
        if (this.has(key)) {
            result = this.get(key).asFloat
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun JsonObject.optLong(key: String, defValue: Long = 0L): Long {
    var result = defValue
    try {
        if (this.has(key)) {
            result = this.get(key).asLong
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun JsonObject.optBoolean(key: String, defValue: Boolean = false): Boolean {
    var result = defValue
    try {
        if (this.has(key)) {
            result = this.get(key).asBoolean
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun JsonObject.optDouble(key: String, defValue: Double = 0.0): Double {
    var result = defValue
    try {
        if (this.has(key)) {
            result = this.get(key).asDouble
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * The default expression runs on each call, so every fallback is a fresh empty object.
 */
fun JsonObject.optJsonObj(key: String, defValue: JsonObject = JsonObject()): JsonObject {
    var result = defValue
    try {
        if (this.has(key)) {
            result = this.get(key).asJsonObject
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun JsonObject.optJsonArray(key: String, defValue: JsonArray = JsonArray()): JsonArray {
    var result = defValue
    try {
        if (this.has(key)) {
            result = this.get(key).asJsonArray
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}
