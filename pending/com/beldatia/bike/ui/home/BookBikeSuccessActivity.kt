package com.beldatia.bike.ui.home

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.rx.BaseSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtils
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.f.a.c_2
import com.beldatia.bike.R
import com.beldatia.bike.adapter.BookingCodeAdapter2
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.BookingCode
import com.beldatia.bike.model.Pile
import com.beldatia.bike.utils.isNullOrEmpty
import com.beldatia.bike.utils.toImageUri
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_book_bike_success.*
import kotlinx.android.synthetic.main.header_related_active.view.*
import org.b.a.ai
import org.b.a.at

class BookBikeSuccessActivity : BaseActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    private val id by lazy {
        intent.getStringExtra("id")
    }
    /**
     * A missing or non-Pile "data" extra makes this cast throw, which happens in onCreate when the
     * header is filled.
     */
    private val pile by lazy {
        intent.getSerializableExtra("data") as Pile
    }
    private val codes = arrayListOf<BookingCode>()
    private val mAdapter by lazy { BookingCodeAdapter2(codes) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_bike_success)
        StatusBarUtils.setStatusBarColor(this, android.support.v4.c.d_2.c(this, R.color.statusBarColor))
        titleBar.title = "预约成功"
        at.a(titleBar.titleView, Color.WHITE)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        mSwipeRefreshLayout.mode = SwipeRefreshRecyclerLayout.Mode.Top
        mSwipeRefreshLayout.layoutManager = LinearLayoutManager(this)
        val drawable = c_2.a_2(this).a(Color.TRANSPARENT).d(ai.a(this, 16)).c()
        mSwipeRefreshLayout.addItemDecoration(drawable)
        // The RecyclerView is passed only for layout params; it is not attached because the
        // adapter adds it as a header.
        val header = layoutInflater.inflate(R.layout.header_related_active, mSwipeRefreshLayout.mRecyclerView, false)
        // The header is added before the adapter is set, so it shows from the first layout.
        mAdapter.addHeaderView(header)
        mSwipeRefreshLayout.adapter = mAdapter
        header.imageView.setImageURI(pile.img.toImageUri())
        header.tv_title.text = pile.name
        header.tv_content.text = pile.address
        header.tv_distance.text = pile.distanceStr()
        showDialog()
        loadCodes()
    }

    private fun loadCodes() {
        HttpManager.getMyBookingCodeList(id)
                .subscribe(object : BaseSubscriber<ArrayList<BookingCode>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<BookingCode>?) {
                        // Each load replaces the codes, and a null or empty response clears them,
                        // while the pile header stays in place.
                        codes.clear()
                        if (!data.isNullOrEmpty()) codes.addAll(data!!)
                        mAdapter.f()
                    }
                })
    }

    /**
     * Left empty because loadCodes always fetches the whole list, with no paging.
     */
    override fun onLoadMore() {
    }

    override fun onRefresh() {
        loadCodes()
    }

}
