/*
 * Booking-code model whose identity is its id alone; equals, hashCode and toString all ignore the
 * other fields.
 */
package com.beldatia.bike.model

/**
 * 预定码模型
 */
data class BookingCode(val id: String) {
    val carId: String = ""
    val marknum: String = ""
    val orderId: String = ""
    val number: String = ""
    var state: Int = 0

    override fun equals(other: Any?): Boolean = when {
        // A BookingCode with a different state still equals this one if the ids match.
        this === other -> true
        other is BookingCode && id == other.id -> true
        else -> false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "BookingCode(id=$id)"
    }

}
