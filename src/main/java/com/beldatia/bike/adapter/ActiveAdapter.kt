/*
 * Fills each recycled row from an Active in onBind, with all text formatting done inline. The
 * publisher block is shown or hidden on every bind, so a reused row never keeps the previous
 * item's visibility.
 */
package com.beldatia.bike.adapter

import android.view.View
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.Active
import com.beldatia.bike.utils.toImageUri

/**
 * 活动列表：封面、标题、费用、报名人数、浏览数、开始时间；乐友发布的活动（type 不是 1）另显示发布者
 */
class ActiveAdapter(mData: ArrayList<Active>) : HFRecyclerAdapter<Active>(mData, R.layout.item_active) {

    override fun onBind(holder: ViewHolder, position: Int, data: Active) {
        holder.bind<SimpleDraweeView>(R.id.imageView).setImageURI(data.url.toImageUri())
        holder.setText(R.id.tv_title, data.title)
        // Two decimals, so 30.5 shows as ¥30.50.
        holder.setText(R.id.tv_price, String.format("¥%.2f", data.totalMoney))
        // An enrollment of 0 means no limit. num 5 with enrollment 0 shows 已报名5人／不限; with
        // enrollment 20 it shows 已报名5人／限20人报名.
        holder.setText(R.id.tv_people_limit, String.format("已报名%s人／%s", data.num,
                if (data.enrollment == 0) "不限" else "限${data.enrollment}人报名"))
        holder.setText(R.id.tv_read_count, data.browseTimes.toString())
        holder.setText(R.id.tv_time, String.format("%s\u3000开始", DateUtils.formatDate(data.startTime)))
        // 俱乐部活动不显示发布者
        val userView = holder.bind<View>(R.id.ll_user)
        if (data.type == 1) {
            userView.visibility = View.GONE
        } else {
            userView.visibility = View.VISIBLE
            holder.bind<SimpleDraweeView>(R.id.headView).setImageURI(data.headPortraitUrl.toImageUri())
            holder.setText(R.id.tv_name, data.nickName)
            holder.setText(R.id.tv_vip, data.vipGrade.toString())
            holder.setText(R.id.tv_credit, String.format("信用%s", data.creditScore))
        }
    }
}
