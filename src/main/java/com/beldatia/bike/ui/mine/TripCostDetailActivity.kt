/*
 * Shows a trip's cost breakdown from an OrderDetail passed in the launching intent under "data",
 * filling its text views once in onCreate. Money is formatted to two decimals with a yuan suffix,
 * distance switches between meters and kilometers, and the order's billing and type codes pick the
 * labels shown.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.beldatia.bike.R
import com.beldatia.bike.model.OrderDetail

class TripCostDetailActivity : TitleActivity() {
    /**
     * When the intent has no "data" extra, a new OrderDetail is built instead of casting null.
     */
    private val orderDetail: OrderDetail by lazy {
        if (intent.getSerializableExtra("data") == null) {
            OrderDetail("")
        } else intent.getSerializableExtra("data") as OrderDetail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_cost_detail)
        setTitle("费用明细")
        findViewById<TextView>(R.id.tv_all_price).text = "%.2f元".format(orderDetail.totalMoney)
        findViewById<TextView>(R.id.tv_ex_price).text = "%.2f元".format(orderDetail.excpeMoney)
        findViewById<TextView>(R.id.tv_red_pay).text = "%.2f元".format(orderDetail.redDeduction)
        findViewById<TextView>(R.id.tv_ride_time).text = "%s分钟".format(orderDetail.travelTime)
        // Distances above 1000 are shown as kilometers, so 1500 becomes "1.50公里", while exactly
        // 1000 stays "1000米"; the !! throws if travelDis is null.
        if (orderDetail.travelDis!! > 1000) {
            findViewById<TextView>(R.id.tv_ride_mile).text = "%.2f公里".format(orderDetail.travelDis!! * 1.0f / 1000)
        } else {
            findViewById<TextView>(R.id.tv_ride_mile).text = "%s米".format(orderDetail.travelDis)
        }
        // The riding fee is derived as total minus the exception fee, e.g. 12.50 − 2.00 shows
        // "10.50元"; both values must be non-null.
        findViewById<TextView>(R.id.tv_ride_money).text =
            "%.2f元".format(orderDetail.totalMoney!! - orderDetail.excpeMoney!!)

        findViewById<TextView>(R.id.tv_pay_money).text = "%.2f元".format(orderDetail.shijiMoney)

        // Billing codes 1, 2 and 3 map to hourly, half-day and full-day; any other value, null
        // included, shows "未知".
        when (orderDetail.billing) {
            1 -> {
                findViewById<TextView>(R.id.tv_bill_type).text = "按小时计费"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_bill_type).text = "按半天计费"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_bill_type).text = "按全天计费"
            }
            else -> {
                findViewById<TextView>(R.id.tv_bill_type).text = "未知"
            }
        }
        // Types 1 and 3 hide both the billing-mode label and its value.
        if (orderDetail.type == 1 || orderDetail.type == 3) {
            findViewById<TextView>(R.id.tv_bill_type1).visibility = View.GONE
            findViewById<TextView>(R.id.tv_bill_type).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_bill_type1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bill_type).visibility = View.VISIBLE
        }
        // Type 3 labels the extra fee as an out-of-area charge; every other type labels it as an
        // abnormal parking charge.
        if (orderDetail.type == 3) {
            findViewById<TextView>(R.id.tv_ex_type).text = "超出限制区域费用"
        } else {
            findViewById<TextView>(R.id.tv_ex_type).text = "异常停车费用"
        }
    }
}
