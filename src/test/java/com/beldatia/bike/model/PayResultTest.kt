/*
 * Checks that PayResult reads the resultStatus value from an Alipay result string, whether that
 * field comes first or second.
 */
package com.beldatia.bike.model

import org.junit.Assert.assertEquals
import org.junit.Test

class PayResultTest {

    @Test
    fun readsTheStatusOfAnAlipayResult() {
        assertEquals("9000", PayResult("resultStatus={9000};memo={};result={\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}").resultStatus)
        assertEquals("6001", PayResult("memo={用户取消};resultStatus={6001};result={}").resultStatus)
    }
}
