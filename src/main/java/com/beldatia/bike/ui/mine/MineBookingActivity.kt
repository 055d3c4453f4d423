/*
 * Shows the signed-in user's booking orders as a paged, pull-to-refresh list with a live countdown
 * that ticks once per second. getData fetches the page for pageNum: onNext copies the server's sys
 * time into currentTime, and onSuccess replaces or extends mBookingOrders and restarts the tick
 * loop. handleMessage pushes currentTime into the adapter on each tick and keeps posting while any
 * type 1 order's markTime is still ahead. Tapping an item opens BookingDetailActivity for a
 * result, and a RESULT_OK return reloads from page one.
 */
package com.beldatia.bike.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.adapter.BookingAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.BookingOrder
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.startActivityForResult

/**
 *
 * 我的预约
 */

class MineBookingActivity : RecyclerActivity(), Handler.Callback {

    private val userId by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }
    private val handler by lazy {
        Handler(this)
    }
    private val mBookingOrders = ArrayList<BookingOrder>()
    private val bookingAdapter by lazy {
        BookingAdapter(mBookingOrders)
    }
    /**
     * 1-based page index. loadMore increments it before the request, and an empty or failed later
     * page rolls it back, so the next load asks for the same page again.
     */
    private var pageNum = 1
    /**
     * Milliseconds taken from the server's sys field and then advanced locally by 1000 per tick,
     * not read from the device clock.
     */
    private var currentTime = 0L

    override fun handleMessage(msg: Message?): Boolean {
        if (msg?.what == 0) {
            var hasTime = false
            mBookingOrders.forEach {
                // Only type 1 orders keep the loop alive. With markTime 5000 and currentTime 3000,
                // ticks show 3000 and 4000 and post again; at 5000 the check fails, 5000 is shown
                // and posting stops.
                if (it.type == 1 && it.markTime > currentTime) hasTime = true
            }
            // The adapter gets the value before the increment, so each tick displays its own time
            // and the next tick displays 1000 more.
            bookingAdapter.currentTime = currentTime
            if (hasTime) {
                handler.sendEmptyMessageDelayed(0, 1000)
                currentTime += 1000
            }
            bookingAdapter.notifyDataSetChanged()
        }
        return true
    }

    override fun adapter(): RecyclerView.Adapter<*> = bookingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("")
        bookingAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val bookingOrder = mBookingOrders[position]
                startActivityForResult<BookingDetailActivity>(0, "id" to bookingOrder.id)
            }
        })
        showLoading()
        showEmpty("")
        getData()
    }

    private fun getData() {
        HttpManager.getMyBookingOrderList(userId, pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<BookingOrder>>(this@MineBookingActivity) {
                    override fun onNext(data: ResultData<ArrayList<BookingOrder>>) {
                        super.onNext(data)
                        // Each response resets the tick base to server time, and onSuccess
                        // restarts the loop from it.
                        currentTime = data.sys!!
                    }

                    override fun onSuccess(message: String?, t: ArrayList<BookingOrder>?) {
                        // One tick chain at a time: a reload restarts it from the server's time.
                        handler.removeMessages(0)
                        handler.sendEmptyMessage(0)
                        // Page 1 replaces the list; later pages append to it.
                        if (pageNum == 1) {
                            mBookingOrders.clear()
                        }
                        if (t.isNullOrEmpty()) {
                            // An empty later page means the end of the data: the increment is
                            // undone and the load-more footer text is set.
                            if (pageNum > 1) {
                                pageNum--
                                if (pageNum < 1) pageNum = 1
                                swipeRefreshLayout.setLoadMoreText("")
                            }
                        } else {
                            mBookingOrders.addAll(t!!)
                        }
                        bookingAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed later page undoes loadMore's increment; a failed page 1 stays
                        // at 1.
                        if (pageNum > 1) pageNum--
                    }
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // Request code 0 matches the one used when an item is tapped, so a confirmed change in
            // the detail screen reloads the first page.
            if (requestCode == 0) {
                pullDownRefresh()
            }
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

    override fun onDestroy() {
        // Pending ticks are dropped so handleMessage does not update the adapter after the
        // activity is gone.
        handler.removeMessages(0)
        super.onDestroy()
    }
}
