/*
 * Models one ride order, keyed by id, which is read from the JSON key "orderId". Every property
 * has a getter that replaces a null backing field with a default, so callers read plain values
 * even when deserialization leaves fields null. Equality and hashing depend only on id, so orders
 * with the same id count as one in sets and maps whatever their state.
 */
package com.beldatia.bike.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 骑行订单
 */
data class RideOrder(@SerializedName("orderId") val id: String) : Serializable {
    val addtime: Long? = 0L
        get() {
            if (field == null) {
                return 0L
            } else {
                return field
            }
        }
    val ordernum: String? = ""
        get() {
            if (field == null) {
                return ""
            } else {
                return field
            }
        }
    val type: Int? = 0
        get() {
            if (field == null) {
                return 0
            } else {
                return field
            }
        }
    var cattype: Int? = -200
        get() {
            // Null maps to -200, the same value as the initializer, so an unset cattype and a null
            // one read alike.
            if (field == null) {
                return -200
            } else {
                return field
            }
        }
    var state: Int? = 0
        get() {
            if (field == null) {
                return 0
            } else {
                return field
            }
        }
    val carNum: String? = ""
        get() {
            if (field == null) {
                return ""
            } else {
                return field
            }
        }
    val travelDis: Double? = 0.0
        get() {
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }
    val calorie: Double? = 0.0
        get() {
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }
    val carbonDisplacement: Double? = 0.0
        get() {
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }
    /**
     * Unlike the numeric fields, travelTime is a String, and its null default is the text "0", not
     * a number.
     */
    val travelTime: String? = "0"
        get() {
            if (field == null) {
                return "0"
            } else {
                return field
            }
        }
    val totalMoney: Double? = 0.0
        get() {
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }

    var scope: String? = ""
        get() {
            if (field == null) {
                return ""
            } else {
                return field
            }
        }

    //是否等待救援
    var isWaitRescue: Int? = 0
        get() {
            // A null field reads as 0, the same as the initializer.
            if (field == null) {
                return 0
            } else {
                return field
            }
        }

    /**
     * state, scope and the other fields are ignored here, so an updated copy of an order still
     * equals the old one.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is RideOrder -> this.id == other.id
            else -> false
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "RideOrder(id=$id)"
    }
}
