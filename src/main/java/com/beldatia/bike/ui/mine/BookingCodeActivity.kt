/*
 * Shows the booking codes of one booking as a pull-to-refresh list. onCreate sets up the empty and
 * loading views and calls getData, which replaces the shared codes list with the server result and
 * notifies the adapter. pullDownRefresh repeats the same request.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.beldatia.bike.adapter.BookingCodeAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.BookingCode

/**
 * 预约码：一个预约订单（"id"）的全部预约码，可分享。
 */
class BookingCodeActivity : RecyclerActivity() {

    private val id by lazy { intent.getStringExtra("id") }
    private val codes = ArrayList<BookingCode>()
    /**
     * Lazy, so the adapter wraps the same codes list that getData clears and refills in place.
     */
    private val adapter by lazy { BookingCodeAdapter(codes) }

    override fun mode(): SwipeRefreshRecyclerLayout.Mode = SwipeRefreshRecyclerLayout.Mode.Top
    override fun adapter(): RecyclerView.Adapter<*> = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("预约码")
        showEmpty("暂无预约码")
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getMyBookingCodeList(id)
                .subscribe(object : ResultDataSubscriber<ArrayList<BookingCode>>(this@BookingCodeActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<BookingCode>?) {
                        // Clearing before adding makes each refresh a full replacement, and a null
                        // result leaves the list empty.
                        codes.clear()
                        if (data != null) codes.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    override fun pullDownRefresh() {
        getData()
    }
}
