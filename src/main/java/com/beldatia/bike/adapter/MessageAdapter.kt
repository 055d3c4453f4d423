/*
 * Sets three text fields per row from a Notice, with the time going through DateUtils.formatTime.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.beldatia.bike.R
import com.beldatia.bike.model.Notice

/**
 * 系统消息：标题、内容和时间
 */
class MessageAdapter(mData: ArrayList<Notice>) : HFRecyclerAdapter<Notice>(mData, R.layout.item_message_layout) {
    override fun onBind(holder: ViewHolder, position: Int, data: Notice) {
        holder.setText(R.id.tv_title, data.title)
        holder.setText(R.id.tv_content, data.content)
        // Every notice must carry addtime; the !! throws during binding when it is null.
        holder.setText(R.id.tv_time, DateUtils.formatTime(data.addtime!!))
    }
}
