/*
 * Searches addresses with AMap input tips as the user types and returns the chosen tip to the
 * caller. Every text change builds a query for the keyword with the city argument "全国". The
 * blocking lookup runs through a Flowable on a background thread, and its results replace the
 * adapter's list on the main thread. lastSearch holds the current subscription, so a new keyword
 * disposes the previous one. Tapping a tip sets RESULT_OK with the tip in the "data" extra and
 * closes the page.
 */
package com.beldatia.bike.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.sinata.xldutils_kotlin.ioToMain
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rx.RxSubscriber
import cn.sinata.xldutils_kotlin.rxutils.ApiException

import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.beldatia.bike.R
import com.beldatia.bike.adapter.TipAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_search_address.*

/**
 * 搜索地址页面
 */
class SearchAddressActivity : BaseActivity() {

    // This must stay lazy because tips is declared below it: a plain initializer would run before
    // tips is set and pass null to TipAdapter.
    private val tipAdapter by lazy { TipAdapter(tips) }
    private val tips = ArrayList<Tip>()
    private var lastSearch: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_address)
        action_cancel.setOnClickListener {
            onBackPressed()
        }
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires on every edit, including one that clears the field, so an empty keyword is
                // searched as well.
                search(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = tipAdapter
        mRecyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.dividing_line_color).size(1).build())
        tipAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                val tip = tips[i]
                val intent = Intent()
                intent.putExtra("data", tip)
                // The result is set before onBackPressed finishes the activity, so the caller
                // receives the tip.
                setResult(Activity.RESULT_OK, intent)
                onBackPressed()
            }
        })

    }

    fun search(keyword: String) {
        val query = InputtipsQuery(keyword, "全国")
        val inputtips = Inputtips(this, query)
        // The blocking requestInputtips call runs only on subscription, on the scheduler that
        // ioToMain applies.
        // A newer keyword cancels the older lookup, so a late answer cannot replace newer tips.
        lastSearch?.dispose()
        // The source emits at most one list. With DROP, that list is discarded if the subscriber
        // has requested nothing yet.
        lastSearch = Flowable.create(InputtipsOnSubscribe(inputtips), BackpressureStrategy.DROP)
                .ioToMain()
                .subscribeWith(object : RxSubscriber<List<Tip>>(this@SearchAddressActivity) {
                    // Each answer replaces the whole list rather than merging with the earlier
                    // tips.
                    override fun onNext(t: List<Tip>) {
                        tips.clear()
                        tips.addAll(t)
                        tipAdapter.notifyDataSetChanged()
                    }
                })
    }

    internal class InputtipsOnSubscribe(private val inputtips: Inputtips) : FlowableOnSubscribe<List<Tip>> {

        override fun subscribe(it: FlowableEmitter<List<Tip>>) {
            val list = inputtips.requestInputtips()
            // tryOnError delivers the error only while the subscriber is still attached. A search
            // that has already been disposed by a newer keyword does not pass the error to
            // RxJavaPlugins.
            if (list == null) it.tryOnError(ApiException("没有找到相关地址"))
            else {
                it.requested()
                // On success the list is emitted once and then the stream completes. If
                // requestInputtips throws, Flowable.create sends the exception to onError.
                it.onNext(list)
                it.onComplete()
            }
        }
    }

}
