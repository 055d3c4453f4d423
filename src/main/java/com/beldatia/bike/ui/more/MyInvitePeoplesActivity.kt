/*
 * Lists the users the logged-in user invited, page by page. pageNum is the shared cursor:
 * pullDownRefresh resets it to 1, loadMore advances it, and getData requests that page. Page 1
 * clears peoples, while later pages append to it. An empty page or an error steps pageNum back, so
 * the next loadMore asks for the same page again.
 */
package com.beldatia.bike.ui.more

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optLong
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject

/**
 * 我邀请的人：头像、昵称和邀请时间，分页加载
 */
class MyInvitePeoplesActivity : RecyclerActivity() {

    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    /**
     * 1-based page number of the most recent request.
     */
    private var pageNum = 1
    private val peoples = ArrayList<JsonObject>()
    private val peopleAdapter by lazy { PeopleAdapter(peoples) }

    override fun adapter(): RecyclerView.Adapter<*> = peopleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("我邀请的人")
        addDivider()
        showEmpty("暂无邀请记录")
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getInviteList(userId, pageNum).subscribe(object : ResultDataSubscriber<ArrayList<JsonObject>>(this@MyInvitePeoplesActivity) {
            override fun onSuccess(msg: String?, data: ArrayList<JsonObject>?) {
                // The list is cleared only once page 1 comes back, so the old rows stay visible
                // while a refresh is in flight.
                if (pageNum == 1) {
                    peoples.clear()
                }
                if (data == null || data.isEmpty()) {
                    // 空页退回上一页，下次加载更多仍请求这一页
                    if (pageNum > 1) {
                        pageNum--
                        swipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                } else {
                    peoples.addAll(data)
                }
                peopleAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // On failure, the page advanced by loadMore is given back. For example, loadMore
                // moves 3 to 4 and the request fails, so pageNum returns to 3 and the next
                // loadMore retries page 4.
                if (pageNum > 1) pageNum--
            }
        })
    }

    override fun pullDownRefresh() {
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        pageNum++
        getData()
    }

    /**
     * Binds each invite JSON object by its headPortraitUrl, nickName and addtime fields.
     */
    class PeopleAdapter(mData: ArrayList<JsonObject>) : HFRecyclerAdapter<JsonObject>(mData, R.layout.item_invite_people_layout) {
        override fun onBind(holder: ViewHolder, position: Int, data: JsonObject) {
            holder.bind<SimpleDraweeView>(R.id.imageView).setImageURI(data.optString("headPortraitUrl").toImageUri())
            holder.setText(R.id.tv_name, data.optString("nickName"))
            holder.setText(R.id.tv_time, DateUtils.formatTime(data.optLong("addtime")))
        }
    }
}
