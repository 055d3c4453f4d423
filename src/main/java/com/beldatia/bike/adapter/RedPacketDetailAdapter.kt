/*
 * Shows each RedPacket as a detail row with its title, its formatted creation time and an amount
 * with two decimals.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.beldatia.bike.R
import com.beldatia.bike.model.RedPacket

class RedPacketDetailAdapter(mData: ArrayList<RedPacket>) : HFRecyclerAdapter<RedPacket>(mData, R.layout.item_red_packet_detail) {
    override fun onBind(holder: ViewHolder, position: Int, data: RedPacket) {
        holder.run {
            setText(R.id.tv_title, data.title)
            // The content text holds the formatted createTime, and a missing createTime throws.
            setText(R.id.tv_content, DateUtils.formatTime(data.createTime!!))
            // Two decimals are always shown, so a money value of 3 reads "¥3.00".
            setText(R.id.tv_price, String.format("¥%.2f", data.money))
        }
    }
}
