/*
 * Lists the user's trips page by page, keeping them in mOrders, which orderAdapter displays.
 * onCreate sends item taps to the trip detail screen and the pay action to RideFinishedActivity,
 * then loads page 1. A pull-down refresh resets pageNum to 1 and load-more increments it. getData
 * then either replaces or appends the results, and it rolls pageNum back when a later page comes
 * back empty or fails. Returning from the pay screen with a finishRide result triggers a refresh.
 */
package com.beldatia.bike.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.adapter.OrderAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Order
import com.beldatia.bike.ui.home.RideFinishedActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyTripsActivity : RecyclerActivity() {
    /**
     * This is the shared list behind orderAdapter. Only getData changes it, and it notifies the
     * adapter afterwards.
     */
    private val mOrders = ArrayList<Order>()
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    private var pageNum = 1
    private val orderAdapter by lazy {
        OrderAdapter(mOrders)
    }

    override fun adapter(): RecyclerView.Adapter<*> {
        return orderAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("")
        orderAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                startActivity<TripDetailActivity>("id" to mOrders[position].id)
            }
        })
        orderAdapter.setAction(object : OrderAdapter.Action {
            override fun onPay(order: Order) {
                // Request code 0 is the one onActivityResult checks before refreshing.
                startActivityForResult<RideFinishedActivity>(0, "id" to order.id)
            }
        })
        showEmpty("暂无行程数据")
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getMyTrips(userId, pageNum).subscribe(object : ResultDataSubscriber<ArrayList<Order>>(this@MyTripsActivity) {
            override fun onSuccess(msg: String?, data: ArrayList<Order>?) {
                // Page 1 replaces the whole list, so a refresh drops stale orders; later pages are
                // appended instead.
                if (pageNum == 1) {
                    mOrders.clear()
                }
                if (data.isNullOrEmpty()) {
                    // This undoes the increment from loadMore, so the next attempt asks for the
                    // same page again. For example, an empty page 3 leaves pageNum at 2. The
                    // load-more text is also set to empty.
                    if (pageNum > 1) {
                        pageNum--
                        swipeRefreshLayout.setLoadMoreText("")
                    }
                } else {
                    mOrders.addAll(data!!)
                }
                orderAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // The same rollback happens on failure, so a failed page 3 is requested as page 3
                // again next time.
                if (pageNum > 1) pageNum--
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a finishRide result from the pay screen (request 0) reloads the list from page 1.
        if (resultCode == AppConstants.RequestCodes.finishRide && requestCode == 0) {
            pullDownRefresh()
        }
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        pageNum++
        getData()
    }
}
