/*
 * Tests how push messages become app broadcasts and saved state. A receiver registered for the
 * refresh and locked actions collects what comes out. Each JPush message broadcast is followed by
 * a main-looper idle so that delivery completes. The assertions check the order and extras of the
 * resulting broadcasts and the status values written to SPUtils.
 */
package com.beldatia.bike.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JReceiverTest {

    @Test
    fun aPushBecomesTheBroadcastMainActivityHears() {
        val app = RuntimeEnvironment.getApplication()
        val heard = ArrayList<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                heard.add(intent)
            }
        }, IntentFilter(AppConstants.Actions.refreshAction).apply { addAction(AppConstants.Actions.lockedAction) })
        // 推送经清单里注册的 JReceiver 到达
        fun push(message: String) {
            app.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message))
            shadowOf(Looper.getMainLooper()).idle()
        }
        push("""{"type":2,"status":3,"msg":"锁已关闭"}""")
        push("""{"type":2,"status":1}""")
        push("not json")
        // Of the first three pushes, type 2 with status 3 gives lockedAction carrying msg, and
        // type 2 with status 1 gives refreshAction. Text that is not JSON gives no broadcast.
        assertEquals(listOf(AppConstants.Actions.lockedAction, AppConstants.Actions.refreshAction), heard.map { it.action })
        assertEquals("锁已关闭", heard[0].getStringExtra("msg"))

        push("""{"type":1,"status":3}""")
        val sp = SPUtils.instance()
        // A type 1 push with status 3 stores 3 under statusKey() and sets both the complete and
        // changed flags.
        assertEquals(3, sp.getInt(AppConstants.SpKeys.statusKey()))
        assertTrue(sp.getBoolean(AppConstants.SpKeys.statusCompleteKey()))
        assertTrue(sp.getBoolean(AppConstants.SpKeys.statusChangedKey()))
    }
}
