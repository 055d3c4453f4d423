/*
 * Binds booking orders into list rows and wires their two buttons. An order's type picks the row:
 * type 1 shows a deadline, a cancel action and a button that opens BookingCodeActivity, while any
 * other type hides the deadline and turns the main button into delete. Cancel and delete each go
 * through a ConfirmDialog. After that, cancelBooking or deleteBooking calls HttpManager and, on
 * success, changes the order or the adapter's list and redraws every row. Dialogs and requests run
 * only when the adapter's context is a BaseActivity.
 */
package com.beldatia.bike.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.toClockTime
import cn.sinata.xldutils_kotlin.helpers.formatTime
import cn.sinata.xldutils_kotlin.rx.ServerTime
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.model.BookingOrder
import com.beldatia.bike.ui.mine.BookingCodeActivity
import com.beldatia.bike.utils.formatHHMM
import com.beldatia.bike.utils.toImageUri
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BookingAdapter(mData: ArrayList<BookingOrder>) : HFRecyclerAdapter<BookingOrder>(mData, R.layout.item_booking_order_layout) {

    var currentTime = System.currentTimeMillis()

    override fun onBind(holder: ViewHolder, position: Int, data: BookingOrder) {
        val actionView = holder.bind<TextView>(R.id.actionView)
        val actionView1 = holder.bind<TextView>(R.id.actionView1)
        val tvDeadline = holder.bind<TextView>(R.id.tv_deadline_time)
        // Only type 1 counts as a live booking; every other value, 2 or not, takes the else
        // branch.
        if (data.type == 1) {
            holder.setText(R.id.tv_state, "待骑行")
            actionView1.visibility = View.VISIBLE
            actionView.text = "取消预约"
            tvDeadline.visibility = View.VISIBLE
            // hm is the end time as a clock time. With an end of 08:00, a server clock of 21:30
            // gives the tomorrow text and 07:15 gives today's.
            val hm = formatHHMM(data.endTime)
            val serverTime = ServerTime.now()
            // The deadline text is written only when the server time is positive; otherwise it is
            // not set here.
            if (serverTime > 0) {
                val nowHm = serverTime.toClockTime()
                // Current time of day already past the end time: the booking runs until tomorrow
                if (nowHm > hm) {
                    tvDeadline.text = "有效期至明天%s止".format(hm)
                } else {
                    tvDeadline.text = "有效期至%s止".format(hm)
                }
            }
        } else {
            // INVISIBLE keeps the deadline's space in the layout, while the code button below is
            // removed with GONE.
            tvDeadline.visibility = View.INVISIBLE
            if (data.type == 2) {
                holder.setText(R.id.tv_state, "已骑行")
            } else {
                holder.setText(R.id.tv_state, "已取消")
            }
            actionView1.visibility = View.GONE
            actionView.text = "删除记录"
        }
        holder.bind<SimpleDraweeView>(R.id.imageView).setImageURI(data.url.toImageUri())
        holder.setText(R.id.tv_time, data.addtime.formatTime())
        holder.setText(R.id.tv_title, data.name)
        holder.setText(R.id.tv_content, "预约%s辆车".format(data.num.toString()))
        holder.setText(R.id.tv_price, "¥%.2f".format(data.bond))

        // One button serves both actions: type 1 cancels and every other type deletes.
        actionView.setOnClickListener {
            if (data.type == 1) {
                val dialog = ConfirmDialog("取消预约不会退还预约保证金，\n您确定要取消本次预约?")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    cancelBooking(data)
                }
                // If the context is not a BaseActivity, no dialog is shown and the click does
                // nothing.
                if (context is BaseActivity) {
                    dialog.show((context as BaseActivity).supportFragmentManager, "tip")
                }
            } else {
                val dialog = ConfirmDialog("删除后不可恢复，您确定要删除该预约记录吗?")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    deleteBooking(data)
                }
                if (context is BaseActivity) {
                    dialog.show((context as BaseActivity).supportFragmentManager, "tip1")
                }
            }
        }

        actionView1.setOnClickListener {
            context.startActivity<BookingCodeActivity>("id" to data.id)
        }
    }

    private fun cancelBooking(order: BookingOrder) {
        if (context is BaseActivity) {
            (context as BaseActivity).showLoading()
            HttpManager.cancelMyBooking(order.id)
                    .subscribe(object : ResultDataSubscriber<JsonObject>(context as BaseActivity) {
                        override fun onSuccess(message: String?, t: JsonObject?) {
                            // message.toString() turns a null message into the text "null".
                            context.toast(message.toString())
                            // Type 3 falls into onBind's else branch, so after the redraw the row
                            // shows the cancelled label and a delete action.
                            order.type = 3
                            notifyDataSetChanged()
                        }
                    })
        }
    }


    private fun deleteBooking(order: BookingOrder) {
        if (context is BaseActivity) {
            (context as BaseActivity).showLoading()
            HttpManager.deleteMyBooking(order.id)
                    .subscribe(object : ResultDataSubscriber<JsonObject>(context as BaseActivity) {
                        override fun onSuccess(message: String?, t: JsonObject?) {
                            context.toast(message.toString())
                            // The order is removed by equality from the adapter's own list, and
                            // every row is rebound instead of a single position.
                            mData.remove(order)
                            notifyDataSetChanged()
                        }
                    })
        }
    }

}
