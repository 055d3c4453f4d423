/*
 * Shows each Notice as a list row with its title, formatted add time and an image, which is loaded
 * from the notice's img value through the toImageUri extension.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.Notice
import com.beldatia.bike.utils.toImageUri

class NoticeAdapter(mData: ArrayList<Notice>) : HFRecyclerAdapter<Notice>(mData, R.layout.item_notice_layout) {
    override fun onBind(holder: ViewHolder, position: Int, data: Notice) {
        holder.run {
            setText(R.id.tv_title, data.title)
            // addtime is force-unwrapped, so a notice without an add time throws while its row is
            // bound.
            setText(R.id.tv_time, DateUtils.formatTime(data.addtime!!))
            // The image view is a Fresco SimpleDraweeView, so the URI is handed to Fresco to load
            // instead of being decoded here.
            bind<SimpleDraweeView>(R.id.imageView).setImageURI(data.img.toImageUri())
        }
    }
}
