/*
 * Payment parameters: Alipay reads only orderInfo, while WeChat reads the other fields, each bound
 * to the server's lower-case key by SerializedName.
 */
package com.beldatia.bike.model

import com.google.gson.annotations.SerializedName

/**
 * 支付参数：支付宝用 orderInfo，微信用其余字段
 */
class PayInfo {
    var orderInfo: String = ""
    @SerializedName("appid")
    var appId: String = ""
    @SerializedName("partnerid")
    var partnerId: String = ""
    @SerializedName("prepayid")
    var prepayId: String = ""
    @SerializedName("noncestr")
    var nonceStr: String = ""
    @SerializedName("timestamp")
    var timeStamp: String = ""
    /**
     * package is a Kotlin keyword, so the property is named packageString and bound to the JSON
     * key by the annotation.
     */
    @SerializedName("package")
    var packageString: String = ""
    var sign: String = ""
}
