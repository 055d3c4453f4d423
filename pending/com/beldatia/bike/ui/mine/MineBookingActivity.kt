package com.beldatia.bike.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.a_2
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.d.b_2
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.f
import com.beldatia.bike.adapter.BookingAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.BookingOrder
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty

/**
 *
 * 我的预约
 */

class MineBookingActivity : RecyclerActivity(), Handler.Callback {

    private val userId by lazy {
        f.a.a().a(AppConstants.PrefKeys.SpKeys.token)
    }
    private val handler by lazy {
        Handler(this)
    }
    private val mBookingOrders = ArrayList<BookingOrder>()
    private val bookingAdapter by lazy {
        BookingAdapter(mBookingOrders)
    }
    private var pageNum = 1
    private var currentTime = 0L

    override fun handleMessage(msg: Message?): Boolean {
        if (msg?.what == 0) {
            var hasTime = false
            mBookingOrders.forEach {
                if (it.type == 1 && it.markTime > currentTime) hasTime = true
            }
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
        bookingAdapter.b(object : a_2.a_3 {
            override fun a(view: View?, position: Int) {
                val bookingOrder = mBookingOrders[position]
                org.b.a.f.a_2.a(this@MineBookingActivity, BookingDetailActivity::class.java, 0, arrayOf())
            }
        })
        a()
        a("")
        getData()
    }

    private fun getData() {
        HttpManager.getBookingList(userId, pageNum)
                .subscribe(object : b_2<ArrayList<BookingOrder>>(this) {
                    override fun a(data: ResultData<ArrayList<BookingOrder>>) {
                        super.a(data)
                        currentTime = data.sys!!
                    }

                    override fun a(message: String?, t: ArrayList<BookingOrder>?) {
                        handler.sendEmptyMessage(0)
                        if (pageNum == 1) {
                            mBookingOrders.clear()
                        }
                        if (t.isNullOrEmpty()) {
                            if (pageNum > 1) {
                                pageNum--
                                if (pageNum < 1) pageNum = 1
                                x().setLoadMoreText("")
                            }
                        } else {
                            mBookingOrders.addAll(t!!)
                        }
                        bookingAdapter.notifyDataSetChanged()
                    }
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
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
        handler.removeMessages(0)
        super.onDestroy()
    }
}
