/*
 * Shows a paged list of RedPacket entries for the stored user and the "type" extra, fetched with
 * HttpManager.getMyRedPacketInfo and rendered by RedPacketDetailAdapter over mRedPackets. onCreate
 * loads page 1, pullDownRefresh reloads page 1 and loadMore requests the next page, all through
 * getData. The callbacks in getData clear or append the list, and they move pageNum back after an
 * empty later page or an error.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.adapter.RedPacketDetailAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.RedPacket
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.dip

class RedPacketDetailsActivity : RecyclerActivity() {

    /**
     * Read from the launching intent on first access and defaulting to 1 when absent. It picks
     * both the title and the type sent to the server; only the value 2 selects the first title.
     */
    private val type by lazy { intent.getIntExtra("type", 1) }

    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    private var pageNum = 1

    private val mRedPackets = arrayListOf<RedPacket>()

    private val redPacketAdapter by lazy { RedPacketDetailAdapter(mRedPackets) }

    override fun adapter(): RecyclerView.Adapter<*> = redPacketAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(if (type == 2) "获取明细" else "支出明细")

        swipeRefreshLayout.mRecyclerView.setPadding(0, dip(16), 0, 0)

        addDivider()

        showEmpty("暂无数据")

        showLoading()

        getData()
    }

    private fun getData() {
        HttpManager.getMyRedPacketInfo(userId, type, pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<RedPacket>>(this@RedPacketDetailsActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<RedPacket>?) {
                        if (pageNum == 1) {
                            mRedPackets.clear()
                        }
                        if (data.isNullOrEmpty()) {
                            // Nothing more to load: step the page back
                            if (pageNum > 1) {
                                swipeRefreshLayout.setLoadMoreText("没有更多了")
                                // For example, loadMore moves pageNum from 2 to 3; an empty page 3
                                // sets it back to 2, so the next loadMore requests page 3 again.
                                pageNum--
                            }
                        } else {
                            mRedPackets.addAll(data!!)
                        }
                        redPacketAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting to 1 makes onSuccess clear mRedPackets before it adds the fresh first page.
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        pageNum++
        getData()
    }
}
