/*
 * Selection is kept in the Rescue models themselves, not in the views, so a click rewrites every
 * item's flag and redraws the whole list.
 */
package com.beldatia.bike.adapter

import android.widget.CheckBox
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.beldatia.bike.R
import com.beldatia.bike.model.Rescue

/**
 * 救援项目：单选，再点已选中的一项取消选择；选择变化时回调该项
 */
class RideRescueAdapter(mData: ArrayList<Rescue>) : HFRecyclerAdapter<Rescue>(mData, R.layout.item_ride_rescue_layout) {

    private var onSelectListener: ((Rescue) -> Unit)? = null

    fun setOnSelectListener(listener: (Rescue) -> Unit) {
        onSelectListener = listener
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Rescue) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_price, String.format("¥%.2f", data.money ?: 0.0))
        holder.bind<CheckBox>(R.id.cb_select).isChecked = data.isSelected
        holder.itemView.setOnClickListener {
            // The new state is read before all flags are cleared; otherwise the clicked item would
            // always read false and could never be deselected.
            val selected = !data.isSelected
            mData.forEach { it.isSelected = false }
            data.isSelected = selected
            notifyDataSetChanged()
            // The callback gets the clicked item even when it was just deselected, so listeners
            // check isSelected.
            onSelectListener?.invoke(data)
        }
    }
}
