/*
 * Shows a paged booking list: refresh and load-more set pageNum, then getData fills mBookings and
 * redraws the adapter.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import com.beldatia.bike.adapter.MyActiveBookingAdapter
import com.beldatia.bike.model.MyActiveBooking

class MyActiveBookingDetailActivity : RecyclerActivity() {
    override fun adapter(): RecyclerView.Adapter<*> = myActiveBookingAdapter


    private val mBookings = ArrayList<MyActiveBooking>()

    /**
     * Wraps the same mBookings instance, so edits to that list appear after notifyDataSetChanged.
     */
    private val myActiveBookingAdapter by lazy {
        MyActiveBookingAdapter(mBookings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("报名详情")
        getData()

    }


    private var pageNum = 1



    private fun getData() {
        // Only page 1 clears the list. Later pages append 11 rows each (0..10 is inclusive), so
        // one loadMore gives 22 rows.
        if (pageNum == 1) mBookings.clear()
        for (b in 0..10) {
            mBookings.add(MyActiveBooking(b.toString()))
        }
        myActiveBookingAdapter.notifyDataSetChanged()
        setRefreshing(false)


    }


    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Reset before getData so the list is cleared, not appended to.
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        pageNum++
        getData()
    }
}
