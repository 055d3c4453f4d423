/*
 * Shows the user's credit history as a paged list on top of RecyclerActivity, which supplies the
 * swipe layout and calls pullDownRefresh and loadMore. The shared pageNum drives each request. A
 * refresh resets it to 1, a load-more raises it before requesting, and loadPage lowers it again
 * when a later page is empty or fails, so the next load-more asks for the same page. Page 1
 * replaces the list, later pages append to it, and the adapter is then redrawn in full.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.adapter.CreditHistoryAdapter
import com.beldatia.bike.model.CreditHistory
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.dip

/**
 *说明:我的信用历史
 */
class MyCreditHistoryActivity : RecyclerActivity() {
    private val userId by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }

    /**
     * The adapter holds this same list, so rows change only by mutating this list and then
     * notifying the adapter.
     */
    private val creditHistoryList: ArrayList<CreditHistory> = ArrayList()

    private val creditHistoryAdapter by lazy { CreditHistoryAdapter(creditHistoryList) }

    /**
     * The base class gets the list adapter from here.
     */
    override fun adapter(): RecyclerView.Adapter<*> = creditHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setTitle("信用历史")

        swipeRefreshLayout.setPadding(0, dip(16), 0, 0)
        // 分割线
        val divider = HorizontalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(this, R.color.dividing_line_color))
                .margin(dip(16))
                .build()

        addItemDecoration(divider)

        showEmpty("暂无数据")

        showLoading()
        loadPage()
    }

    //请求数据
    private fun loadPage() {
        // pageNum is read again when the response arrives, so the clear-or-append choice depends
        // on its value at that moment.
        HttpManager.myCreditHistory(userId, 1, pageNum).subscribe(object : ResultDataSubscriber<ArrayList<CreditHistory>>(this@MyCreditHistoryActivity) {
            override fun onSuccess(s: String?, t: ArrayList<CreditHistory>?) {
                // Clearing first makes a refresh replace the rows instead of duplicating them.
                if (pageNum == 1) {
                    creditHistoryList.clear()
                }
                if (t.isNullOrEmpty()) {
                    // For example, if page 3 comes back empty, the footer shows "没有更多了" and
                    // pageNum drops to 2. An empty first page just leaves the list cleared.
                    if (pageNum > 1) {
                        swipeRefreshLayout.setLoadMoreText("没有更多了")
                        pageNum--
                    }
                } else {
                    creditHistoryList += t!!
                }
                creditHistoryAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // This undoes the load-more increment so the failed page is requested again, and
                // page 1 stays at 1.
                if (pageNum > 1) pageNum--
            }
        })
    }

    //下拉刷新
    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting to 1 before loading makes the response clear the old rows.
        pageNum = 1
        loadPage()
    }

    //上拉加载
    override fun loadMore() {
        super.loadMore()
        // The increment happens before the request, and loadPage rolls it back on an empty or
        // failed result.
        pageNum++
        loadPage()
    }

    /**
     * Starts at 1, so the first load in onCreate requests the first page.
     */
    private var pageNum = 1
}
