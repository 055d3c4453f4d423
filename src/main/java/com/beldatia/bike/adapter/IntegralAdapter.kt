/*
 * Fills each row of item_integral_layout from an Integral record: title, formatted creation time
 * and its value shown as a price.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.beldatia.bike.R
import com.beldatia.bike.model.Integral

class IntegralAdapter(mData: java.util.ArrayList<Integral>) : HFRecyclerAdapter<Integral>(mData, R.layout.item_integral_layout) {
    override fun onBind(holder: ViewHolder, position: Int, data: Integral) {
        holder.setText(R.id.tv_title, data.title)
        holder.setText(R.id.tv_content, DateUtils.formatDate(data.createTime!!))
        // Two decimals after a yen sign, so a value of 3.5 shows as ¥3.50.
        val price = String.format("¥%.2f", data.value)
        holder.setText(R.id.tv_price, price)
    }
}
