/*
 * Fills each item_user_comment row with the commenter's avatar, nickname, comment text and a
 * formatted posting time.
 */
package com.beldatia.bike.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.Comment
import com.beldatia.bike.utils.toImageUri
import java.util.ArrayList

class UserCommentAdapter(mData: ArrayList<Comment>): HFRecyclerAdapter<Comment>(mData, R.layout.item_user_comment) {
    // 数据绑定
    override fun onBind(holder: ViewHolder, position: Int, data: Comment) {
        holder.bind<SimpleDraweeView>(R.id.headView)
                .setImageURI(data.headPortraitUrl.toImageUri())
        holder.setText(R.id.tv_name,data.nickName)
        holder.setText(R.id.tv_content,data.content)
        // addtime is force-unwrapped, so a Comment without addtime throws NullPointerException
        // while its row is bound.
        holder.setText(R.id.tv_time, DateUtils.formatTime(data.addtime!!))
    }
}
