/*
 * Fills each row of item_my_credit_history from a CreditHistory record: title, formatted creation
 * time and a signed credit amount.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.beldatia.bike.R
import com.beldatia.bike.model.CreditHistory

class CreditHistoryAdapter(mHistory: java.util.ArrayList<CreditHistory>) : HFRecyclerAdapter<CreditHistory>(mHistory, R.layout.item_my_credit_history) {
    override fun onBind(holder: ViewHolder, position: Int, data: CreditHistory) {
        holder.setText(R.id.tv_title, data.title)
        holder.setText(R.id.tv_time, DateUtils.formatDate(data.createTime!!))
        // Type 1 gets a plus sign and any other type a minus, so credit 5 with type 2 shows as
        // 信用分-5.
        holder.setText(R.id.tv_credit_number, "信用分${if (data.type == 1) "+" else "-"}${data.credit}")
    }
}
