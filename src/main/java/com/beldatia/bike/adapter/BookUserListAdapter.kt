/*
 * Binds the full enrolled-user list with avatar, nickname, VIP grade and enrolment date. The value
 * set through setType decides on each bind whether a row's call button shows, and tapping that
 * button dials the user's phone.
 */
package com.beldatia.bike.adapter

import android.view.View
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import cn.sinata.xldutils_kotlin.callPhone
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.BookUser
import com.beldatia.bike.ui.mine.UserMainActivity
import com.beldatia.bike.utils.toImageUri
import org.jetbrains.anko.startActivity

class BookUserListAdapter(users: ArrayList<BookUser>) : HFRecyclerAdapter<BookUser>(users, R.layout.item_book_user2) {

    private var type: Int = 0

    override fun onBind(holder: ViewHolder, position: Int, data: BookUser) {
        val headView = holder.bind<SimpleDraweeView>(R.id.headView)
        headView.setImageURI(data.headPortraitUrl.toImageUri())
        holder.setText(R.id.tv_name, data.nickName)
        holder.setText(R.id.tv_vip, data.vipGrade.toString())
        holder.setText(R.id.tv_time, DateUtils.formatDate(data.time) + "报名")

        val v = holder.bind<View>(R.id.action_call)
        headView.setOnClickListener {
            context.startActivity<UserMainActivity>("id" to data.id)
        }

        // Only type 1 shows the call button; the default 0 and any other value hide it.
        if (type == 1) {
            v.visibility = View.VISIBLE
        } else {
            v.visibility = View.GONE
        }

        // The host context must be a BaseActivity, since the cast throws otherwise.
        v.setOnClickListener {
            (context as BaseActivity).callPhone(data.phone)
        }
    }

    /**
     * Rows already on screen keep their old button state until they are bound again, as nothing
     * here triggers a refresh.
     */
    fun setType(type: Int) {
        this.type = type
    }
}
