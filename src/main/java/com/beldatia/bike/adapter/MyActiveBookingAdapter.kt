/*
 * Binds each MyActiveBooking to an item_my_active_booking row, setting a single text field per
 * bind.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.beldatia.bike.R
import com.beldatia.bike.model.MyActiveBooking

/**
 * 活动报名列表
 */
class MyActiveBookingAdapter(mData: ArrayList<MyActiveBooking>) : HFRecyclerAdapter<MyActiveBooking>(mData, R.layout.item_my_active_booking) {

    override fun onBind(holder: ViewHolder, position: Int, data: MyActiveBooking) {
        // The text shown in tv_name is the record's id.
        holder.setText(R.id.tv_name, data.id)
    }
}
