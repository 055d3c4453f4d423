package com.beldatia.bike.model

/**
 * 网点的商品
 */
data class NearbyDetail(val id: String?, val name: String?, val imgUrl: String?)
