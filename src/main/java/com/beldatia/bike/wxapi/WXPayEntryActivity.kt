/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand the intent to an IWXAPI,
 * which calls onResp. A pay response with ERR_OK shows a toast and posts a PAY_SUCCESS PayAction
 * on RxBus, while a cancel or any other code only shows a toast. The screen closes after any
 * response, or at once if the intent is not handled.
 */
package com.beldatia.bike.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.rx.RxBus
import com.beldatia.bike.model.PayAction
import com.beldatia.bike.utils.AppConstants
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.jetbrains.anko.toast

/**
 * 微信支付结果页：微信按 包名.wxapi.WXPayEntryActivity 把支付结果送到这里，
 * 支付成功时在 RxBus 上发出 PayAction，等待中的支付页面据此完成
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, null)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent that was just delivered.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Responses of other types show no toast but still close the screen.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    toast("支付成功")
                    RxBus.get().post(PayAction(AppConstants.PayActions.PAY_SUCCESS))
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> toast("支付已取消")
                else -> toast("支付失败")
            }
        }
        finish()
    }
}
