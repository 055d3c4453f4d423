/*
 * Fills each shop row from a Shop: an image, four text fields and a distance string that the model
 * formats itself.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.beldatia.bike.R
import com.beldatia.bike.model.Shop
import com.beldatia.bike.utils.toImageUri
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 附近网点：图片、名称、地址、营业时间和距离
 */
class NearbyAdapter(mData: ArrayList<Shop>) : HFRecyclerAdapter<Shop>(mData, R.layout.item_nearby_layout) {
    override fun onBind(holder: ViewHolder, position: Int, data: Shop) {
        holder.bind<SimpleDraweeView>(R.id.imageView).setImageURI(data.imgUrl.toImageUri())
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_address, data.address)
        // Opening hours read start-end, so 08:00 and 20:00 give 营业时间:08:00-20:00.
        holder.setText(R.id.tv_time, String.format("营业时间:%s-%s", data.startTime, data.endTime))
        holder.setText(R.id.tv_distance, data.getDistanceStr())
    }
}
