package com.beldatia.bike.model

/**
 * RxBus 上的支付结果事件
 */
data class PayAction(val content: String)
