/*
 * Lists activities the user published, labelling each with getMyStatusStr and choosing from its
 * status code which of two action buttons appear and what they say. The first button cancels,
 * shows the rejection remark in a MessageDialog, or deletes. The second deletes or opens
 * BookUserListActivity with the activity id. Cancel and delete go to the Action listener set by
 * setActionListener, and with none set those clicks do nothing.
 */
package com.beldatia.bike.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.dialog.MessageDialog
import com.beldatia.bike.model.Active
import com.beldatia.bike.ui.active.BookUserListActivity
import com.beldatia.bike.utils.toImageUri
import org.jetbrains.anko.startActivity

class MyActivePublishedAdapter(mData: java.util.ArrayList<Active>) : HFRecyclerAdapter<Active>(mData, R.layout.item_my_active) {
    interface Action {
        fun onDelete(active: Active)
        fun onCancel(active: Active)
    }


    private var action: Action? = null
    fun setActionListener(action: Action) {
        this.action = action
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Active) {
        holder.setText(R.id.tv_state, data.getMyStatusStr())
        val actionView = holder.bind<TextView>(R.id.actionView)
        val actionView1 = holder.bind<TextView>(R.id.actionView1)
        // Set before the branches so a recycled row that last showed status 7 gets this default
        // label back for statuses 1 and 2.
        actionView1.setText("报名详情")
        // Status 7 shows both buttons (reason, delete), 6 only cancel, 1 only the sign-up details,
        // 2 both (delete, details), and any other value only delete.
        if (data.status ==7){
            actionView.visibility = View.VISIBLE
            actionView1.visibility = View.VISIBLE
            actionView.setText("拒绝理由")
            actionView1.setText("删除记录")
        }else if (data.status ==6){
            actionView.setText("取消发布")
            actionView.visibility =View.VISIBLE
            actionView1.visibility =View.GONE
        }else if (data.status==1){
            actionView.visibility =View.GONE
            actionView1.visibility =View.VISIBLE
        }else if (data.status == 2){
            actionView.visibility =View.VISIBLE
            actionView1.visibility =View.VISIBLE
            actionView.setText("删除记录")

        }else{
            actionView.visibility =View.VISIBLE
            actionView1.visibility =View.GONE
            actionView.setText("删除记录")
        }

        val imgUrl = data.url
        val draweeView = holder.bind<SimpleDraweeView>(R.id.imageView)
        draweeView.setImageURI(imgUrl.toImageUri())
        holder.setText(R.id.tv_time, DateUtils.formatDate(data.createTime))
        holder.setText(R.id.tv_title, data.title)
        holder.setText(R.id.tv_content, String.format("%s\u3000开始", DateUtils.formatDate(data.startTime)))

        // The handler rechecks the status: 6 cancels, 7 shows the reason and any other status
        // deletes; status 1 rows hide this button.
        actionView.setOnClickListener {
            if (data.status ==6){
                action?.onCancel(data)
            }else if (data.status == 7){
                // 显示拒绝理由
                val dialog=MessageDialog(data.remark!!)
                val context=context
                // The dialog is shown only when the context is a BaseActivity, which supplies the
                // fragment manager.
                if (context is BaseActivity){
                    dialog.show(context.supportFragmentManager,"")
                }
                // The sure button only closes the dialog.
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                }
            }else{
                action?.onDelete(data)
            }
        }
        actionView1.setOnClickListener {
            if (data.status == 7){
                action?.onDelete(data)
            }else{
                // Opens the sign-up list for this activity, passing its id under the key "id".
                context.startActivity<BookUserListActivity>("id" to data.id)
            }
        }

    }
}
