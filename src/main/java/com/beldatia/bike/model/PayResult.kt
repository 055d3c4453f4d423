package com.beldatia.bike.model

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
class PayResult(rawResult: String) {
    /**
     * 9000 成功，8000 处理中，其他为失败
     */
    val resultStatus: String? = Regex("(?:^|;)resultStatus=\\{([^}]*)\\}").find(rawResult)?.groupValues?.get(1)
}
