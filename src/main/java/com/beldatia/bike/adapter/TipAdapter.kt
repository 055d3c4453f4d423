/*
 * Binds AMap search Tip objects directly, taking the name and the district from each Tip.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.amap.api.services.help.Tip
import com.beldatia.bike.R

/**
 * 地址输入提示：名称和所在区域
 */
class TipAdapter(mData: ArrayList<Tip>) : BaseRecyclerAdapter<Tip>(mData, R.layout.item_tip_layout) {
    override fun onBind(holder: ViewHolder, position: Int, data: Tip) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_address, data.district)
    }
}
