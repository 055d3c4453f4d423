/*
 * Binds one ride-ranking row of item_ride_rank per entry: a rank badge, the avatar, nickname, VIP
 * grade, ride count and cumulative distance. The rank shown comes only from the adapter position,
 * so the order of mData is the ranking the user sees. Positions 0 to 2 get a coloured badge, and
 * every other row gets plain text.
 */
package com.beldatia.bike.adapter

import android.graphics.Color
import android.os.Build
import android.support.v4.content.ContextCompat
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.beldatia.bike.R
import com.beldatia.bike.model.RideRank
import com.beldatia.bike.utils.toImageUri
import java.util.ArrayList

class RideRankAdapter(mData: ArrayList<RideRank>): HFRecyclerAdapter<RideRank>(mData, R.layout.item_ride_rank) {
    // 数据绑定
    override fun onBind(holder: ViewHolder, position: Int, data: RideRank) {
        // Positions 0, 1 and 2 get white text on orange, red and blue backgrounds. Every other row
        // restores the normal text colour and clears the background. The else branch is needed
        // because a recycled view may still carry a top-three style.
        holder.bind<TextView>(R.id.tv_rank).let {
            when(position){
                0->{
                    it.setTextColor(Color.WHITE)
                    it.setBackgroundResource(R.drawable.orange_circle_bg)
                }
                1->{
                    it.setTextColor(Color.WHITE)
                    it.setBackgroundResource(R.drawable.red_rounded_solid_bg)
                }
                2->{//季军 蓝色
                    it.setTextColor(Color.WHITE)
                    it.setBackgroundResource(R.drawable.blue_circle_bg)
                }
                else->{
                    it.setTextColor(ContextCompat.getColor(context, R.color.textColor))
                    // The background property setter needs API 16 (JELLY_BEAN), so older devices
                    // use the deprecated setBackgroundDrawable to clear it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        it.background = null
                    } else {
                        it.setBackgroundDrawable(null)
                    }
                }
            }
            // The rank label is one-based, so position 0 shows "1".
            it.text = (position + 1).toString()
        }
        holder.bind<SimpleDraweeView>(R.id.headView)
                .setImageURI(data.headPortraitUrl.toImageUri())
        holder.setText(R.id.tv_name,data.nickName)
        holder.setText(R.id.tv_vip_level,data.vipGrade.toString())
        holder.setText(R.id.tv_content,String.format("骑行%s次", data.bicycleCount))
        // %.1f rounds the distance to one decimal, for example 12.34 becomes "累计骑行12.3公里".
        holder.setText(R.id.tv_ride_mile,String.format("累计骑行%.1f公里", data.cumuCycCount))
    }
}
