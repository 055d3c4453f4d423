/*
 * Lets the user pick a pile as an activity's start or end point and hands it back to the caller.
 * onCreate sets the title from the "type" extra (0 means start, any other value means end), wires
 * the item click and starts the first load. Pull-down refresh reruns the same load. loadPiles
 * fills piles, the list the adapter displays, and a click returns piles[position] under "data"
 * with RESULT_OK.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.beldatia.bike.adapter.SelectPileAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Pile
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.dip
import java.util.ArrayList

class SelectPileActivity : RecyclerActivity() {
    /**
     * Shared with the adapter, so it must be changed in place and followed by notifyDataSetChanged
     * rather than reassigned.
     */
    private val piles = arrayListOf<Pile>()
    private val adapter by lazy {
        SelectPileAdapter(piles)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getIntExtra("type", 0)
        title = if (type == 0) "选择活动起点" else "选择活动终点"
        swipeRefreshLayout.setPadding(0, dip(8), 0, 0)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // hand the chosen pile back to the caller
                val data = Intent()
                // The adapter has no header, so the position indexes piles directly.
                data.putExtra("data", piles[position])
                setResult(Activity.RESULT_OK, data)
                onBackPressed()
            }
        })
        addDivider()
        showLoading()
        loadPiles()
    }

    /**
     * Top mode enables pull-down refresh only, which leads to pullDownRefresh.
     */
    override fun mode() = SwipeRefreshRecyclerLayout.Mode.Top

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        loadPiles()
    }


    private fun loadPiles() {
        HttpManager
                .getPileList()
                .subscribe(object : ResultDataSubscriber<ArrayList<Pile>>(this@SelectPileActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<Pile>?) {
                        piles.clear()
                        // Clearing first means a null or empty response leaves an empty list
                        // instead of stale piles.
                        if (!data.isNullOrEmpty()) piles.addAll(data!!)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    override fun adapter(): RecyclerView.Adapter<*> = adapter

    override fun finishWhenCancelDialog() = true
}
