package com.beldatia.bike.model

/**
 * 活动预约
 */
data class MyActiveBooking(val id: String)
