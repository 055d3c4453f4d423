/*
 * Lists shops for the id passed to instance, near the position held in LQApplication.lat and lng,
 * loading them page by page into nearbyList, which the adapter shows. onFirstVisibleToUser sets up
 * the divider, the empty view and item clicks before it makes the first request. pullDownRefresh
 * resets pageNum to 1 and loadMore advances it, and both then call getData. The callback clears
 * the list on page 1, appends on later pages and moves pageNum back when a later page is empty or
 * the request fails.
 */
package com.beldatia.bike.fragment.nearby

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.beldatia.bike.adapter.NearbyAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.model.Shop
import com.beldatia.bike.ui.nearby.NearbyDetailActivity
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class NearbyFragment : RecyclerFragment() {

    companion object {
        fun instance(id: String): Fragment {
            val fragment = NearbyFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val nearbyList = ArrayList<Shop>()
    /**
     * The adapter is bound to nearbyList itself, so changing the list and then calling
     * notifyDataSetChanged is all that is needed to refresh the view.
     */
    private val nearbyAdapter = NearbyAdapter(nearbyList)
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return nearbyAdapter

    }

    override fun onFirstVisibleToUser() {
        //添加分割线
        val itemDecoration = HorizontalDividerItemDecoration.Builder(context).color(0)
                .size(activity.dip(8)).build()
        //添加分割线
        addItemDecoration(itemDecoration)
        addEmptyView("暂无数据")
        // The shop is looked up by position in nearbyList, so the list and the adapter's rows must
        // stay in step.
        nearbyAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                startActivity<NearbyDetailActivity>("id" to nearbyList[position].id)
            }
        })

        showLoading()
        getData()
    }

    private var pageNum = 1
    private val id by lazy {
        if (arguments != null) arguments!!.getString("id") else ""
    }

    fun getData() {
        // The coordinates are read on every call, so each page, including a refresh, uses the
        // latest stored position.
        HttpManager.getShopList(id, LQApplication.lat, LQApplication.lng, pageNum).subscribe(object : ResultDataSubscriber<ArrayList<Shop>>(this@NearbyFragment) {
            override fun onSuccess(msg: String?, datas: ArrayList<Shop>?) {
                if (pageNum == 1) {
                    nearbyList.clear()
                }
                if (datas.isNullOrEmpty()) {
                    // An empty later page moves pageNum back, for example from 4 to 3, so the next
                    // loadMore asks for page 4 again. The check that follows keeps it at 1 or
                    // above.
                    if (pageNum > 1) {
                        pageNum--
                        if (pageNum < 1) {
                            pageNum = 1
                        }
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")

                    }
                } else {
                    nearbyList.addAll(datas!!)
                }
                nearbyAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // Rolls back the loadMore increment after a failure; page 1 is left unchanged.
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
        pageNum++
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
