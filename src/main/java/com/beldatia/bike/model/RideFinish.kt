/*
 * Holds the summary of a finished ride, identified by orderId. Each property's getter returns 0.0,
 * 0 or an empty string in place of a null backing field. Equality, hashing and toString use only
 * orderId.
 */
package com.beldatia.bike.model

import java.io.Serializable

/**
 * 完成骑行数据
 */
data class RideFinish(val orderId: String) : Serializable {
    val balance: Double? = 0.0
        get() {
            // A null balance reads as 0.0, so callers can format it without a null check.
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }
    val orderNum: String? = ""
        get() {
            if (field == null) {
                return ""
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
    val excpeMoney: Double? = 0.0
        get() {
            if (field == null) {
                return 0.0
            } else {
                return field
            }
        }
    val travelTime: Int? = 0
        get() {
            if (field == null) {
                return 0
            } else {
                return field
            }
        }

    /**
     * Two RideFinish objects with the same orderId are equal even if their amounts differ, which
     * matches hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is RideFinish -> this.orderId == other.orderId
            else -> false
        }
    }

    override fun hashCode(): Int {
        return orderId.hashCode()
    }

    override fun toString(): String {
        return "RideFinish(orderId=$orderId)"
    }
}
