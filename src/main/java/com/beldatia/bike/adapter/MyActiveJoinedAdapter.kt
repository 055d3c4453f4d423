/*
 * Lists activities the user joined, turning each record's state code into a status label and two
 * action buttons. State 1 rows offer a call to data.butlerPhone and a cancel button, while other
 * states hide the call button and offer deletion. Cancel and delete go to the Action listener,
 * which must be set with setActionListener or those clicks do nothing.
 */
package com.beldatia.bike.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.Active
import com.beldatia.bike.utils.toImageUri

class MyActiveJoinedAdapter(mData: java.util.ArrayList<Active>) : HFRecyclerAdapter<Active>(mData, R.layout.item_my_active) {
    /**
     * Callbacks for the second button; the adapter only reports which record was chosen and leaves
     * the work to the host.
     */
    interface Action {
        fun onDelete(active: Active)
        fun onCancel(active: Active)
    }

    private var action: Action? = null
    fun setActionListener(action: Action) {
        this.action = action
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Active) {
        val tv_state = holder.bind<TextView>(R.id.tv_state)
        // Codes 1 to 4 have their own labels, and any other value shows the fallback text.
        when (data.state) {
            1 -> tv_state.setText("待参加")
            2 -> tv_state.setText("已参加")
            3 -> tv_state.setText("未参加")
            4 -> tv_state.setText("已取消")
            else -> tv_state.setText("未知")
        }
        val actionView = holder.bind<TextView>(R.id.actionView)
        val actionView1 = holder.bind<TextView>(R.id.actionView1)
        // Rows are recycled, so both branches set the call button's visibility; without the GONE
        // branch a reused row could keep a stale call button.
        if (data.state == 1) {
            actionView.visibility = View.VISIBLE
            actionView.setText("电话联系")
            actionView1.setText("取消报名")
        } else {
            actionView.visibility = View.GONE
            actionView1.setText("删除记录")
        }
        val imgUrl = data.url
        val draweeView = holder.bind<SimpleDraweeView>(R.id.imageView)
        draweeView.setImageURI(imgUrl.toImageUri())
        holder.setText(R.id.tv_time, DateUtils.formatDate(data.addtime!!))
        holder.setText(R.id.tv_title, data.title)
        holder.setText(R.id.tv_content, String.format("%s\u3000开始", DateUtils.formatDate(data.startTime)))

        actionView.setOnClickListener {
            if (data.state == 1) {
                (context as Activity).callPhone(data.butlerPhone)
            }
        }
        actionView1.setOnClickListener {
            if (data.state == 1) {
                action?.onCancel(data)
            } else{
                action?.onDelete(data)
            }

        }

    }
}
