package com.beldatia.bike.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.a_2
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.d.b_2
import cn.sinata.xldutils_kotlin.helpers.f
import com.beldatia.bike.adapter.OrderAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Order
import com.beldatia.bike.ui.home.RideFinishedActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyTripsActivity : RecyclerActivity() {
    private val mOrders = ArrayList<Order>()
    private val userId by lazy { f.a().a(AppConstants.PrefKeys.SpKeys.userId()) }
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
        orderAdapter.b(object : a_2.a_3 {
            override fun a(v: View?, position: Int) {
                startActivity<TripDetailActivity>("" to mOrders[position].id)
            }
        })
        orderAdapter.setAction(object : OrderAdapter.Action {
            override fun onPay(order: Order) {
                startActivityForResult<RideFinishedActivity>(0)
            }
        })
        RecyclerActivity@ this.a("暂无行程数据")
        this@MyTripsActivity.a()
        getData()
    }

    private fun getData() {
        HttpManager.BikeApi.getTrips(userId, pageNum).subscribe(object : b_2<ArrayList<Order>>(this) {
            override fun a(msg: String?, json: ArrayList<Order>?) {
                if (pageNum == 1) {
                    mOrders.clear()
                }
                if (json.isNullOrEmpty()) {
                    if (pageNum > 1) {
                        pageNum--
                        this@MyTripsActivity.x().loadMoreText = ""
                    }
                } else {
                    mOrders.addAll(json!!)
                }
                orderAdapter.f()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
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
