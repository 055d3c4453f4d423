/*
 * Lists the current user's points records page by page, relying on RecyclerActivity for the swipe
 * layout, divider, empty view and refresh callbacks. userId is read from SPUtils on first use and
 * sent with pageNum to HttpManager.getIntegralInfo. pullDownRefresh and loadMore set pageNum
 * before calling loadIntegrals, whose success handler replaces the list on page 1 and appends to
 * it otherwise.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.adapter.IntegralAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Integral
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.dip

class IntegralDetailActivity : RecyclerActivity() {

    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    /**
     * integralAdapter is lazy, so it is created with mIntegrals as its data the first time
     * adapter() is called.
     */
    override fun adapter(): RecyclerView.Adapter<*> = integralAdapter
    private var pageNum = 1
    private val mIntegrals = ArrayList<Integral>()
    private val integralAdapter by lazy { IntegralAdapter(mIntegrals) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "积分明细"
        swipeRefreshLayout.mRecyclerView.setPadding(0, dip(16), 0, 0)
        addDivider()
        showEmpty("暂无数据")
        showLoading()
        loadIntegrals()
    }

    private fun loadIntegrals() {
        HttpManager.getIntegralInfo(userId, pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<Integral>>(this@IntegralDetailActivity) {
                    override fun onSuccess(s: String?, list: ArrayList<Integral>?) {
                        // On a refresh the old rows are cleared only after a successful response,
                        // so a failed refresh keeps them.
                        if (pageNum == 1) {
                            mIntegrals.clear()
                        }
                        if (list.isNullOrEmpty()) {
                            // For example, an empty page 4 sets pageNum back to 3, so the next
                            // loadMore requests page 4 again.
                            if (pageNum > 1) {
                                swipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--//当前页数减一
                            }
                        } else
                            mIntegrals.addAll(list!!)
                        integralAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // Rolls back the increment from loadMore so the same page is retried next
                        // time.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    override fun pullDownRefresh() {
        pageNum = 1
        loadIntegrals()
    }

    override fun loadMore() {
        pageNum++
        loadIntegrals()
    }
}
