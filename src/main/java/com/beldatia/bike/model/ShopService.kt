package com.beldatia.bike.model

/**
 * 网点提供的便民服务
 */
data class ShopService(val id: String?, val name: String?, val imgUrl: String?)
