/*
 * Shows the stored user's CreditHistory entries as a paged list, built with NegativeRecordsAdapter
 * over mNegativeRecords. onCreate, pullDownRefresh and loadMore each set pageNum and then call
 * getData. The callbacks in getData clear the list on page 1, append later pages and notify the
 * adapter. pageNum is shared between these calls and is rolled back when a later page fails or
 * comes back empty.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.adapter.NegativeRecordsAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.CreditHistory
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.dip

class NegativeRecordsActivity : RecyclerActivity() {

    /**
     * Read from SPUtils on first use, which is the first getData call, and kept for the activity's
     * life.
     */
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    private val mNegativeRecords = arrayListOf<CreditHistory>()

    /**
     * Built over mNegativeRecords itself, so getData edits that list in place and then calls
     * notifyDataSetChanged.
     */
    private val negativeRecordAdapter by lazy { NegativeRecordsAdapter(mNegativeRecords) }

    private var pageNum = 1

    override fun adapter(): RecyclerView.Adapter<*> = negativeRecordAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("负面记录")

        swipeRefreshLayout.setPadding(0, dip(16), 0, 0)

        addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.dividing_line_color)).margin(dip(16))
                .build())

        showEmpty("暂无数据")

        showLoading()

        getData()
    }

    private fun getData() {
        HttpManager.myCreditHistory(userId, 2, pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<CreditHistory>>(this@NegativeRecordsActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<CreditHistory>?) {
                        if (pageNum == 1) {
                            mNegativeRecords.clear()
                        }
                        if (data.isNullOrEmpty()) {
                            // Nothing more to load: step the page back
                            if (pageNum > 1) {
                                swipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--
                            }
                        } else {
                            mNegativeRecords.addAll(data!!)
                        }
                        negativeRecordAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed later page is not counted as loaded: after a failed page 3,
                        // pageNum is back at 2, so the next loadMore asks for page 3 again.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        // Raised before the request so that getData fetches the following page; getData's
        // callbacks lower it again if that page is empty or fails.
        pageNum++
        getData()
    }
}
