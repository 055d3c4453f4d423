/*
 * Binds each enrolled user's avatar, nickname and VIP grade into a row of the horizontal list
 * nested in ActiveDetailAdapter's booking row. Tapping the avatar opens UserMainActivity with that
 * user's id.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.BookUser
import com.beldatia.bike.ui.mine.UserMainActivity
import com.beldatia.bike.utils.toImageUri
import org.jetbrains.anko.startActivity

class BookUserAdapter(users: ArrayList<BookUser>) : BaseRecyclerAdapter<BookUser>(users, R.layout.item_book_user) {


    override fun onBind(holder: ViewHolder, position: Int, data: BookUser) {
        val headView = holder.bind<SimpleDraweeView>(R.id.headView)
        headView.setImageURI(data.headPortraitUrl.toImageUri())
        holder.setText(R.id.tv_name, data.nickName)
        holder.setText(R.id.tv_vip, data.vipGrade.toString())
        // The listener captures this row's data, so rebinding a recycled holder replaces it with
        // the current user.
        headView.setOnClickListener {
            context.startActivity<UserMainActivity>("id" to data.id)
        }

    }
}
