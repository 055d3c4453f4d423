/*
 * Shows one booking of an activity, fetched by the "id" extra, and lets the user call the contact,
 * cancel the booking, delete its record, or open the activity itself. onCreate registers the click
 * listeners first and then starts loadDetail. When the response arrives, refreshUI fills the views
 * and stores state, phone and activityId, which the listeners read when tapped. After a successful
 * cancel, cancelBook updates the same fields and views locally without reloading. deleteBook sets
 * RESULT_OK and leaves the screen so the caller can react.
 */
package com.beldatia.bike.ui.mine

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.ui.active.ClubActiveDetailActivity
import com.beldatia.bike.ui.active.UserActiveDetailActivity
import com.beldatia.bike.utils.toImageUri
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.helpers.formatTime
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optLong
import cn.sinata.xldutils_kotlin.helpers.optString
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyBookingActiveDetailActivity : TitleActivity() {

    /**
     * Read lazily, so the extras are first read when loadDetail runs in onCreate; the same id is
     * passed to the detail, cancel and delete requests.
     */
    private val id by lazy { intent.getStringExtra("id") }
    /**
     * Defaults to 0 when the extra is absent. Only 1 and 2 change behaviour here; any other value
     * follows the same paths as 1 except for the cancel prompt.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Holds -1 until refreshUI stores the server's state, and is set to 4 after a successful
     * cancel. Its value decides which action each button performs.
     */
    private var state = -1
    private var phone = ""
    private var activityId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_booking_active_detail)
        setTitle("报名详情")
        findViewById<TextView>(R.id.actionView).setOnClickListener {
            // The call button only does something for state 1, matching refreshUI, which shows it
            // only in that state.
            if (state == 1) {
                callPhone(phone)
            }
        }
        findViewById<TextView>(R.id.actionView1).setOnClickListener {
            if (state == 1) {//取消
                // Only type 1 gets the short prompt; every other type also warns that the deposit
                // is not refunded.
                var s = if (type == 1) {
                    "您确定要取消报名吗？"
                } else {
                    "您确定要取消报名吗？取消报名预约保证金不退还！"
                }
                val dialog = ConfirmDialog(s)
                dialog.show(supportFragmentManager, "tip")
                // Each prompt gets its own ConfirmDialog, and the request starts only after the
                // user confirms.
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    cancelBook()
                }
            } else {//删除
                val dialog = ConfirmDialog("您确定要删除该报名记录吗？删除不可恢复！")
                dialog.show(supportFragmentManager, "tip")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    deleteBook()
                }

            }
        }
        findViewById<RelativeLayout>(R.id.rl).setOnClickListener {
            // activityId stays empty until refreshUI runs, so taps made before the detail loads
            // are ignored.
            if (activityId.isEmpty()) return@setOnClickListener
            if (type == 2) {//用户
                startActivity<UserActiveDetailActivity>("id" to activityId)
            } else {
                startActivity<ClubActiveDetailActivity>("id" to activityId)
            }
        }
        showLoading()
        loadDetail()

    }

    private fun loadDetail() {
        HttpManager.getBookingActiveDetail(id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@MyBookingActiveDetailActivity) {
                    override fun onSuccess(message: String?, data: JsonObject?) {
                        // A success with null data leaves the screen unchanged.
                        data?.let { refreshUI(it) }
                    }
                })
    }

    private fun refreshUI(data: JsonObject) {
        findViewById<SimpleDraweeView>(R.id.imageView).setImageURI(data.optString("imgUrl").toImageUri())
        findViewById<TextView>(R.id.tv_title).setText(data.optString("title"))
        findViewById<TextView>(R.id.tv_content).setText("${data.optLong("startTime").formatTime()}开始")
        activityId = data.optString("activityId")
        findViewById<TextView>(R.id.tv_order_number).text = "订单编号　　%s".format(data.optString("ordernum"))
        findViewById<TextView>(R.id.tv_booking_time).text = "报名时间　　%s".format(data.optLong("addtime").formatTime())
        // Type 2 hides all four money rows; every other type shows them and fills them again on
        // each call.
        if (type == 2) {
            findViewById<TextView>(R.id.tv_booking_price).visibility = View.GONE
            findViewById<TextView>(R.id.tv_coupons).visibility = View.GONE
            findViewById<TextView>(R.id.tv_pay_price).visibility = View.GONE
            findViewById<TextView>(R.id.tv_not_pay).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_booking_price).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_coupons).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pay_price).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_not_pay).visibility = View.VISIBLE
            // Amounts use two decimals, so a bond of 50 renders as ¥50.00, and 12.345 would render
            // as 12.35 or 12.34 depending on rounding.
            findViewById<TextView>(R.id.tv_booking_price).text = "预约费用　　¥%.2f".format(data.optDouble("bond"))
            findViewById<TextView>(R.id.tv_coupons).text = "红包抵扣　　¥%.2f".format(data.optDouble("redDeductible"))
            findViewById<TextView>(R.id.tv_pay_price).text = "实际支付　　¥%.2f".format(data.optDouble("payMoney"))
            findViewById<TextView>(R.id.tv_not_pay).text = "剩余支付　　¥%.2f".format(data.optDouble("totalMoney"))
        }
        state = data.optInt("state")
        phone = data.optString("butlerPhone")
        // States 1 to 4 have labels, and any other value shows the unknown label.
        when (state) {
            1 -> findViewById<TextView>(R.id.tv_state).setText("待参加")
            2 -> findViewById<TextView>(R.id.tv_state).setText("已参加")
            3 -> findViewById<TextView>(R.id.tv_state).setText("未参加")
            4 -> findViewById<TextView>(R.id.tv_state).setText("已取消")
            else -> findViewById<TextView>(R.id.tv_state).setText("未知")
        }
        // State 1 offers call and cancel. Every other state hides the call button and turns the
        // second button into delete, which matches the click logic in onCreate.
        when (state) {
            1 -> {
                findViewById<TextView>(R.id.actionView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.actionView).setText("电话联系")
                findViewById<TextView>(R.id.actionView1).setText("取消报名")
            }
            else -> {
                findViewById<TextView>(R.id.actionView).visibility = View.GONE
                findViewById<TextView>(R.id.actionView1).setText("删除记录")
            }
        }

    }

    private fun cancelBook() {
        showLoading()
        HttpManager.cancelBookActive(id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@MyBookingActiveDetailActivity) {
                    override fun onSuccess(message: String?, data: JsonObject?) {
                        toast(message.toString())
                        // Setting the state to 4 and restyling the views by hand mirrors what
                        // refreshUI would show for a cancelled booking, so the next tap on the
                        // second button goes to delete.
                        state = 4
                        findViewById<TextView>(R.id.actionView).visibility = View.GONE
                        findViewById<TextView>(R.id.actionView1).setText("删除记录")
                        findViewById<TextView>(R.id.tv_state).setText("已取消")
                    }
                })
    }

    private fun deleteBook() {
        showLoading()
        HttpManager.deleteBookActive(id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@MyBookingActiveDetailActivity) {
                    override fun onSuccess(message: String?, data: JsonObject?) {
                        toast(message.toString())
                        // The result must be set before leaving; the caller then receives
                        // RESULT_OK for the deleted record.
                        setResult(Activity.RESULT_OK)
                        onBackPressed()
                    }
                })
    }
}
