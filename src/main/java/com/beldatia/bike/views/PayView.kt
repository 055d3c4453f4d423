/*
 * Inflates the pay layout into a vertical LinearLayout. The listener gets 1 when the Alipay button
 * is checked and 2 for any other button, and the agreement checkbox and the pay-way group can be
 * read or hidden.
 */
package com.beldatia.bike.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.beldatia.bike.R
import kotlinx.android.synthetic.main.view_pay.view.*

/**
 * 支付方式选择（1 支付宝，2 微信，默认微信）和支付声明勾选
 */
class PayView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_pay, this)
    }

    fun setOnPayClickListener(listener: (Int) -> Unit) {
        // This reports only changes of the checked button, so registering the listener does not
        // report the current selection.
        rg_pay_ways.setOnCheckedChangeListener { _, checkedId -> listener(if (checkedId == R.id.rb_alipay) 1 else 2) }
    }

    /**
     * 是否已同意支付声明
     */
    fun isAgreed() = cb_agreement.isChecked

    /**
     * 应付金额为 0 时不需要选择支付方式
     */
    fun hidePayWays() {
        rg_pay_ways.visibility = View.GONE
    }

    fun showPayWays() {
        rg_pay_ways.visibility = View.VISIBLE
    }
}
