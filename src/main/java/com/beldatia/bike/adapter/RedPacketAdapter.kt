/*
 * Shows each RedPacket as a card with its expiry line and an amount, where the amount's first
 * character is sized differently.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import com.beldatia.bike.R
import com.beldatia.bike.model.RedPacket

class RedPacketAdapter(mData: ArrayList<RedPacket>) : BaseRecyclerAdapter<RedPacket>(mData, R.layout.item_red_packet) {
    override fun onBind(holder: ViewHolder, position: Int, data: RedPacket) {
        // The date after "有效期至" is the packet's createTime shown with formatDate, and a missing
        // createTime throws here.
        holder.setText(R.id.tv_deadline_time, "有效期至 " + DateUtils.formatDate(data.createTime!!))
        // The amount is rounded to one decimal after a ¥ sign, so 5 becomes "¥5.0". Span range 0
        // to 1 covers only the ¥ sign, which is set to size 13.
        holder.setText(R.id.tv_price, SpanBuilder(String.format("¥%.1f", data.money)).size(0, 1, 13).build())
    }
}
