/*
 * Shows a progress dialog and picks one server call from the extras. It turns the answer into a
 * result code plus an Intent that carries the original extras and the orderId, then finishes. Any
 * failure simply finishes, leaving the default RESULT_CANCELED.
 */
package com.beldatia.bike.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optJsonArray
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.OpenLockDialog
import com.beldatia.bike.model.BillRule
import com.beldatia.bike.utils.AppConstants
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable

/**
 * 开锁页：显示开锁进度，按来路开锁后返回。
 * - 带 "number"、"code" 为 OPEN_LOCK：unlockBike，服务器按 type 回答下一步（1 已开锁，2 选择计费方式，
 *   3 限制区域，4 自己预约了活动的车辆，5 已被活动预约的车辆，6 需输入预约码），以对应的返回码返回首页；
 * - "code" 为 RESULT_OK（确认了活动预约的车辆）：openLock；"code" 为 SHOW_SCOPE（限制区域内继续用车）：openLimitBike；
 * - 不带编号（已选好计费方式）：服务器已开锁，getExceptionRide 确认骑行中。
 * 开锁成功时，由首页打开的以 OPEN_LOCK 返回，否则以 RESULT_OK 返回。
 */
class OpenLockActivity : BaseActivity() {

    /**
     * Null when the caller passed no bike number; this selects the ride-status check.
     */
    private val number by lazy { intent.getStringExtra("number") }
    /**
     * Defaults to 0 when the extra is absent.
     */
    private val code by lazy { intent.getIntExtra("code", 0) }
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OpenLockDialog("正在开锁").show(supportFragmentManager, "lock")
        // Branch order matters: a missing number wins over any code, and any code other than
        // RESULT_OK or SHOW_SCOPE falls to unlockBike.
        val call: Flowable<ResultData<JsonObject>> = when {
            number == null -> HttpManager.getExceptionRide(userId, LQApplication.lat, LQApplication.lng)
            code == Activity.RESULT_OK -> HttpManager.openLock(number)
            code == AppConstants.RequestCodes.SHOW_SCOPE -> HttpManager.openLimitBike(userId, number)
            else -> HttpManager.unlockBike(userId, number)
        }
        call.subscribe(object : ResultDataSubscriber<JsonObject>(this@OpenLockActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                // A null payload becomes an empty object, so onAnswer always has an object to
                // read.
                onAnswer(data ?: JsonObject())
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                finish()
            }
        })
    }

    private fun onAnswer(data: JsonObject) {
        val result = Intent()
        // The incoming extras are copied first, so the caller gets its own "number" and "code"
        // back next to the new values.
        intent.extras?.let { result.putExtras(it) }
        result.putExtra("id", data.optString("orderId"))
        // Only an unlockBike call made with code OPEN_LOCK uses the server's type; any other code
        // here, including the default 0, counts as opened (1).
        val type = when {
            // 不带编号时查询的是骑行状态，1 为骑行中
            number == null -> if (data.optInt("type") == 1) 1 else 0
            // The server's type picks one of the follow-up result codes below.
            code == AppConstants.RequestCodes.OPEN_LOCK -> data.optInt("type")
            else -> 1
        }
        val resultCode = when (type) {
            // A caller that passed "code" gets OPEN_LOCK; the ride-status path passes none and
            // gets RESULT_OK.
            1 -> if (intent.hasExtra("code")) AppConstants.RequestCodes.OPEN_LOCK else Activity.RESULT_OK
            2 -> {
                // The bill rules arrive as a JSON array; Gson turns them into BillRule objects,
                // which travel back as a Parcelable list under "data".
                val rules: ArrayList<BillRule> = Gson().fromJson(data.optJsonArray("billList"), object : TypeToken<ArrayList<BillRule>>() {}.type)
                result.putParcelableArrayListExtra("data", rules)
                AppConstants.RequestCodes.CHOOSE_BILL
            }
            3 -> {
                // The raw scope text is passed back unparsed.
                result.putExtra("scope", data.optString("scope"))
                AppConstants.RequestCodes.SHOW_SCOPE
            }
            4 -> AppConstants.RequestCodes.OPEN_BOOK_ACTIVE
            5 -> AppConstants.RequestCodes.UN_BOOK_ACTIVE
            6 -> AppConstants.RequestCodes.INPUT_BOOK_CODE
            else -> Activity.RESULT_CANCELED
        }
        setResult(resultCode, result)
        finish()
    }
}
