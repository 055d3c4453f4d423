/*
 * Handles JPush broadcasts: a custom message is parsed as JSON, and its "type" field picks what
 * happens next. Type 1 saves the pushed status and its derived flags in SPUtils preferences. Type
 * 2 sends the message text on as a new broadcast whose action is chosen by the status. Opening a
 * notification only logs the application state.
 */
package com.beldatia.bike.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.sinata.xldutils_kotlin.Logger
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.application.LQApplication
import org.json.JSONObject

class JReceiver:BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        if (TextUtils.equals(intent!!.action, cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            val msg = intent.extras.getString(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE)
            try {
                val objMsg = JSONObject(msg)
                Logger.log(this,"-------JReceiver-------"+msg)
                // optInt gives 0 when "type" is absent, so such a message matches neither branch.
                val type = objMsg.optInt("type")
                if (type == 1) {
                    val status = objMsg.optInt("status")
                    // The completion flag is derived from the status: status 3 stores true, while
                    // status 2 stores false.
                    SPUtils.instance().put(AppConstants.SpKeys.statusKey(), status).put(AppConstants.SpKeys.statusCompleteKey(), status == 3).commit()
                    SPUtils.instance().put(AppConstants.SpKeys.statusChangedKey(), true).commit()
                } else if (type == 2) {
                    Logger.log(this,"----appl--->"+context?.applicationContext)
                    val status = objMsg.optInt("status")
                    val msg = objMsg.optString("msg")
                    val broadcast = Intent()
                    broadcast.putExtra("msg", msg);
                    // The pushed status selects which broadcast action is sent
                    when (status) {
                        // Statuses 1 and 2 share the refresh action, and only status 3 maps to the
                        // locked action.
                        1 -> broadcast.action = AppConstants.Actions.refreshAction
                        2 -> broadcast.action = AppConstants.Actions.refreshAction
                        3 -> broadcast.action = AppConstants.Actions.lockedAction
                    }
                    context?.sendBroadcast(broadcast);
                }
            } catch (e:Exception) {
                e.message
            }
        } else if (cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) {
            if (context != null) {
                var app: Context? = context.applicationContext
                if (app != null) {
                    // The state is logged only when the application context is an LQApplication.
                    if(app is LQApplication) {
                        Logger.log(this,"----->"+app.appState())
                    }
                }
            }
        }
    }
}
