/*
 * Lists trip orders, choosing the status label, colours and action button for each row from the
 * order's state code. Pressing the button on an unpaid order hands the order to an outside Action
 * listener. Pressing it on a finished order opens a confirm dialog, then sends a delete request
 * and removes the order locally once the server reports success. The delete path only runs when
 * the adapter's context is a BaseActivity, because the dialog, the loading indicator and the
 * subscriber all need one.
 */
package com.beldatia.bike.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.model.Order

class OrderAdapter(orders: ArrayList<Order>) : HFRecyclerAdapter<Order>(orders, R.layout.item_trip_order_layout) {
    /**
     * Stays null until setAction is called, and pay clicks are silently ignored while it is null.
     */
    private var action: Action? = null

    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        val stateView = holder.bind<TextView>(R.id.tv_state)
        val actionView = holder.bind<TextView>(R.id.actionView)
        // States 5 and 3 are both treated as awaiting payment, and the click handler below repeats
        // this same check.
        if (data.state == 5 || data.state == 3) {
            stateView.text = "待支付"
            stateView.setTextColor(ContextCompat.getColor(context, R.color.red))
            actionView.setTextColor(ContextCompat.getColor(context, R.color.red))
            actionView.setBackgroundResource(R.drawable.red_rounded_bg)
            actionView.text = "立即支付"
        } else if (data.state == 2) {
            stateView.text = "已完成"
            stateView.setTextColor(ContextCompat.getColor(context, R.color.textColor99))
            actionView.setTextColor(ContextCompat.getColor(context, R.color.textColor99))
            actionView.setBackgroundResource(R.drawable.btn_rounded_gray_bg)
            actionView.text = "删除订单"
        } else if (data.state == 1) {
            stateView.text = "骑行中"
            stateView.setTextColor(ContextCompat.getColor(context, R.color.textColor99))
            actionView.setTextColor(ContextCompat.getColor(context, R.color.textColor99))
            actionView.setBackgroundResource(R.drawable.btn_rounded_gray_bg)
            actionView.text = "查看行程"
        }
        holder.setText(R.id.tv_time, DateUtils.formatTime(data.addTime!!))
        holder.setText(R.id.tv_bike_number, String.format("车辆编号:%s", data.carNum))
        holder.setText(R.id.tv_ride_info, String.format("骑行时间：%s分钟　骑行花费：%.2f元", data.travelTime, data.totalMoney))
        // A new listener is set on every bind, so a recycled row always acts on the order it
        // currently shows.
        actionView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (data.state == 5 || data.state == 3) {
                    action?.onPay(data)
                } else if (data.state == 2) {
                    // Without a BaseActivity there is no fragment manager to show the dialog, so
                    // nothing happens.
                    if (context is BaseActivity) {
                        val deleteDialog = ConfirmDialog("您确定要删除该行程么？删除不可恢复")
                        // The dialog is dismissed first, and then the delete request is sent.
                        deleteDialog.setOnSureClickListener() {
                            deleteDialog.dismiss()
                            deleteOrder(data);
                        }
                        deleteDialog.show((context as BaseActivity).supportFragmentManager, "tip");
                    }
                }
            }
        })
    }

    /**
     * Registers the single receiver for pay clicks, and each call replaces the one set before.
     */
    fun setAction(action: Action) {
        this.action = action
    }

    /**
     * Shows the loading indicator, then asks the server to delete the order by its id.
     */
    private fun deleteOrder(order: Order) {
        if (context is BaseActivity) {
            (context as BaseActivity).showLoading()
            HttpManager.deleteTripOrder(order.id)
                    .subscribe(object : ResultDataSubscriber<JsonObject>(context as BaseActivity) {
                        // On success the server message is toasted and the order is removed from
                        // the backing list, then the whole list is refreshed.
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            Toast.makeText(context.applicationContext, msg.toString(), Toast.LENGTH_SHORT).show()
                            mData.remove(order)
                            notifyDataSetChanged()
                        }
                    })
        }
    }

    /**
     * Lets the hosting screen decide how an unpaid order is paid.
     */
    interface Action {
        fun onPay(order: Order)
    }
}
