/*
 * Shows an activity's details as one mixed list where each ActiveDetail row carries its own type
 * code. getItemViewType reads that code after stepping past a header, onCreateViewHolder inflates
 * the matching layout for the four codes in the companion object, and onBind fills it. Any other
 * code keeps the base comment layout and is bound as a user comment. The booking row nests a
 * horizontal BookUserAdapter list, and the avatar and more buttons open other screens with an id
 * extra.
 */
package com.beldatia.bike.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.ActiveDetail
import com.beldatia.bike.ui.active.BookUserListActivity
import com.beldatia.bike.ui.mine.UserMainActivity
import com.beldatia.bike.utils.toImageUri
import org.jetbrains.anko.startActivity

class ActiveDetailAdapter(mDetails: ArrayList<ActiveDetail>) :
        HFRecyclerAdapter<ActiveDetail>(mDetails, R.layout.item_active_comment) {


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // The base holder, built from item_active_comment, is kept for every view type not matched
        // below, so comment rows need no branch here.
        var holder = super.onCreateViewHolder(parent, viewType)
        if (viewType == TYPE_DETAIL_CONTENT) {
            val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_active_detail_content, parent, false)
            holder = ViewHolder(v)
        } else if (viewType == TYPE_DETAIL_IMAGE) {
            val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_act_image, parent, false)
            holder = ViewHolder(v)
        } else if (viewType == TYPE_DETAIL_BOOK_INFO) {
            val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_active_book_info, parent, false)
            holder = ViewHolder(v)
        } else if (viewType == TYPE_COMMENT_TITLE) {
            val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_comment_title, parent, false)
            holder = ViewHolder(v)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        var viewType = super.getItemViewType(position)
        var pos = position
        // Only the base adapter's ordinary item type is remapped. With a header present, position
        // 3 maps to data index 2, and the size check keeps a position past the data from indexing
        // out of range, leaving the base type unchanged.
        if (viewType == itemViewType && mData.isNotEmpty()) {
            if (hasHeader())
                pos = position - 1
            if (pos < mData.size) {
                viewType = mData[pos].type
            }
        }
        return viewType
    }

    override fun onBind(holder: ViewHolder, position: Int, data: ActiveDetail) {
        if (data.type == TYPE_DETAIL_CONTENT) {
            holder.setText(R.id.tv_act_content, data.content)
        } else if (data.type == TYPE_DETAIL_IMAGE) {
            val v = holder.bind<SimpleDraweeView>(R.id.imageView)
            v.aspectRatio = data.scale
            v.setImageURI(data.content.toImageUri())
        } else if (data.type == TYPE_COMMENT_TITLE) {
            // Title rows have nothing to bind
        } else if (data.type == TYPE_DETAIL_BOOK_INFO) {
            val bookingList = holder.bind<RecyclerView>(R.id.rv_booked_users)
            bookingList.setHasFixedSize(true)
            // A new layout manager and BookUserAdapter are made on every bind, so a recycled
            // holder shows only this row's enrollList.
            bookingList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = BookUserAdapter(data.enrollList)
            bookingList.adapter = adapter
            holder.bind<TextView>(R.id.action_more).setOnClickListener {
                context.startActivity<BookUserListActivity>("id" to data.id)
            }
        } else {
            // A comment row is filled only when comment is present, and addtime must then be
            // non-null or the forced unwrap throws.
            if (data.comment != null) {
                val headView = holder.bind<SimpleDraweeView>(R.id.headView)
                headView.setImageURI(data.comment?.headPortraitUrl.toImageUri())
                holder.setText(R.id.tv_name, data.comment!!.nickName)
                holder.setText(R.id.tv_content, data.content)
                holder.setText(R.id.tv_time, DateUtils.formatTime(data.comment!!.addtime!!))
                holder.setText(R.id.tv_vip, data.comment!!.vipGrade.toString())
                
                headView.setOnClickListener {
                    context.startActivity<UserMainActivity>("id" to data.comment!!.userId)
                }
            }
        }
    }

    companion object {
        /**
         * These codes are compared with ActiveDetail.type and returned as view types, so they must
         * stay distinct from the base adapter's own types.
         */
        val TYPE_DETAIL_CONTENT = 10
        val TYPE_DETAIL_BOOK_INFO = 12
        val TYPE_DETAIL_IMAGE = 13
        val TYPE_COMMENT_TITLE = 14
    }

}
