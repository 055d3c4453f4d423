/*
 * Shows each Pile's name and address in an item_select_pile row, extending BaseRecyclerAdapter
 * rather than the HFRecyclerAdapter the other list adapters use.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.beldatia.bike.R
import com.beldatia.bike.model.Pile

/**
 * 选择桩点：名称和地址
 */
class SelectPileAdapter(piles: ArrayList<Pile>) : BaseRecyclerAdapter<Pile>(piles, R.layout.item_select_pile) {

    override fun onBind(holder: ViewHolder, position: Int, data: Pile) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_address, data.address)
    }
}
