package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.d.b_2
import cn.sinata.xldutils_kotlin.helpers.f
import com.f.a.c_2
import com.beldatia.bike.R
import com.beldatia.bike.adapter.NegativeRecordsAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.CreditHistory
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.dip

class NegativeRecordsActivity : RecyclerActivity() {

    /**
     * Read once on first use, so a later change to the stored user id is not seen by this screen.
     */
    private val userId by lazy { f.a.a().a(AppConstants.SpKeys.userIdKey()) }

    private val mNegativeRecords = arrayListOf<CreditHistory>()

    private val negativeRecordAdapter by lazy { NegativeRecordsAdapter(mNegativeRecords) }

    private var pageNum = 1

    override fun adapter(): RecyclerView.Adapter<*> = negativeRecordAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("负面记录")

        x().setPadding(0, dip(16), 0, 0)

        a(c_2.a_2(this).a(ContextCompat.getColor(this, R.color.dividing_line_color)).f(dip(16))
                .c())

        a("暂无数据")

        a()

        getData()
    }

    private fun getData() {
        HttpManager.getCreditHistory(userId, 2, pageNum)
                .subscribe(object : b_2<ArrayList<CreditHistory>>(this) {
                    override fun a(msg: String?, data: ArrayList<CreditHistory>?) {
                        // A page-1 response replaces the list rather than adding to it, so a
                        // refresh that returns nothing leaves the list empty.
                        if (pageNum == 1) {
                            mNegativeRecords.clear()
                        }
                        if (data.isNullOrEmpty()) {
                            // Nothing more to load: step the page back
                            if (pageNum > 1) {
                                x().setLoadMoreText("没有更多了")
                                pageNum--
                            }
                        } else {
                            mNegativeRecords.addAll(data!!)
                        }
                        negativeRecordAdapter.f()
                    }
                })
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Back to page 1 so the response clears the old records instead of appending to them.
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        // The page is advanced before the request. After pages 1–3 this asks for 4, and an empty
        // reply moves it back to 3 so the next load asks for 4 again.
        pageNum++
        getData()
    }
}
