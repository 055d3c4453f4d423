/*
 * Shows a paged list of ride rankings fetched with HttpManager.getRankList, with pull-to-refresh
 * and load-more on a SwipeRefreshRecyclerLayout. mRideRanks is the list shared by the adapter and
 * the row-click handler, and pageNum is the page cursor. onRefresh resets pageNum to 1 and
 * onLoadMore increments it before calling loadRideRanks. When the response arrives, loadRideRanks
 * reads pageNum again to decide whether to replace the rows or append to them. Tapping a row opens
 * UserMainActivity with that row's id.
 */
package com.beldatia.bike.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.beldatia.bike.R
import com.beldatia.bike.adapter.RideRankAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.RideRank
import com.beldatia.bike.utils.isNullOrEmpty
import kotlinx.android.synthetic.main.activity_friends_rank.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class FriendsRideRankActivity : BaseActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    private var pageNum = 1
    /**
     * Never reassigned, only changed in place, and each change is followed by notifyDataSetChanged
     * on the adapter built from it.
     */
    private val mRideRanks = ArrayList<RideRank>()
    private val rideRankAdapter by lazy {
        RideRankAdapter(mRideRanks)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_rank)
        titleBar.setTitle("骑行榜")
        StatusBarUtil.setStatusBar(this, true, titleBar)
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        mSwipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        mSwipeRefreshLayout.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setAdapter(rideRankAdapter)

        val decoration = HorizontalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(this, R.color.dividing_line_color))
                .size(1).build()
        mSwipeRefreshLayout.addItemDecoration(decoration)

        rideRankAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                // The clicked position is used directly as an index into mRideRanks, so the rows
                // and the list must stay in the same order.
                startActivity<UserMainActivity>("id" to mRideRanks[i].id)
            }
        })
        showLoading()
        loadRideRanks()
    }

    private fun loadRideRanks() {
        HttpManager.getRankList(pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<RideRank>>(this@FriendsRideRankActivity) {
                    override fun onSuccess(s: String?, list: ArrayList<RideRank>?) {
                        mSwipeRefreshLayout.isRefreshing = false
                        // Page 1 means a first load or a refresh, so the old rows are dropped only
                        // once a successful response has arrived.
                        if (pageNum == 1) {
                            mRideRanks.clear()
                        }
                        if (list.isNullOrEmpty()) {
                            // An empty later page marks the end, for example: page 3 comes back
                            // empty, pageNum returns to 2, and the next load-more asks for page 3
                            // again. An empty page 1 just leaves the list cleared.
                            if (pageNum > 1) {
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--//当前页数减一
                            }
                        } else
                            mRideRanks.addAll(list!!)
                        rideRankAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        mSwipeRefreshLayout.isRefreshing = false
                        // Undoes the increment from onLoadMore so the failed page is requested
                        // again; page 1 is left as it is.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    override fun onRefresh() {
        pageNum = 1
        loadRideRanks()
    }

    override fun onLoadMore() {
        pageNum++
        loadRideRanks()
    }
}
