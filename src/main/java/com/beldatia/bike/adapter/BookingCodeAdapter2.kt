/*
 * Binds booking codes the same way as BookingCodeAdapter, using its own row layout and the same
 * state rule: 2 gets one label and any other value gets the other. Sharing builds the same link
 * but sends different texts, with the booking code in the first string.
 */
package com.beldatia.bike.adapter

import android.app.Activity
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.share.utils.ShareUtils
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.model.BookingCode

class BookingCodeAdapter2(mData: ArrayList<BookingCode>) : HFRecyclerAdapter<BookingCode>(mData, R.layout.item_booking_code2_layout) {

    override fun onBind(holder: ViewHolder, position: Int, data: BookingCode) {
        holder.setText(R.id.tv_bike_code, "车辆编码　　　%s".format(data.number))
        holder.setText(R.id.tv_booking_code, "预约码　　　　%s".format(data.marknum))
        holder.setText(R.id.tv_bike_state, "车辆状态　　　%s".format(if (data.state == 2) "待骑行" else "已骑行"))

        holder.bind<TextView>(R.id.tv_share).setOnClickListener {
            // Arguments fill SHARE_BOOKING_URL in order: orderId, number, marknum.
            val url = String.format(ApiEndpoints.SHARE_BOOKING_URL, data.orderId, data.number, data.marknum)
            // The cast to Activity throws if the context is any other kind.
            ShareUtils.share(context as Activity, "记住暗号${data.marknum},速来飞燕单车！", "飞燕单车", url)
        }
    }
}
