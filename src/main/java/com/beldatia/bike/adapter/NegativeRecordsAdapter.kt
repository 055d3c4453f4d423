/*
 * Shows each CreditHistory record as a row in the negative-record list, with its title, formatted
 * creation time and a signed credit change.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.beldatia.bike.R
import com.beldatia.bike.model.CreditHistory

class NegativeRecordsAdapter(mData: ArrayList<CreditHistory>) : HFRecyclerAdapter<CreditHistory>(mData, R.layout.item_negative_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: CreditHistory) {
        holder.run {
            setText(R.id.tv_title, data.title)
            // createTime is force-unwrapped, so a record without a creation time throws a
            // NullPointerException while its row is bound.
            setText(R.id.tv_time, DateUtils.formatTime(data.createTime!!))
            // Only type 1 shows a plus sign and every other type shows a minus, so type 1 with
            // credit 5 reads "信用分+5" and type 2 reads "信用分-5".
            setText(R.id.tv_credit_number, "信用分${if (data.type == 1) "+" else "-"}${data.credit}")
        }
    }
}
