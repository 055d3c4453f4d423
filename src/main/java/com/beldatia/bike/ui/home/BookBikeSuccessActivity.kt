/*
 * Shows the booking codes for a booked pile beneath a header that describes that pile, with
 * pull-down refresh. The pile comes from the serializable "data" extra, and the id for the code
 * request comes from the "id" extra. Both are read lazily on first use. The header is added to the
 * adapter before the adapter is attached and is then filled from the pile. loadCodes replaces the
 * shared codes list on success and stops the refresh spinner, and onRefresh simply reruns it.
 */
package com.beldatia.bike.ui.home

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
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
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class BookBikeSuccessActivity : BaseActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    private val id by lazy {
        intent.getStringExtra("id")
    }
    private val pile by lazy {
        // The cast throws if the extra is absent or is not a Pile, and the first access happens
        // while onCreate fills the header.
        intent.getSerializableExtra("data") as Pile
    }
    private val codes = arrayListOf<BookingCode>()
    /**
     * Displays codes by reference, so loadCodes mutates that list in place instead of replacing
     * it.
     */
    private val mAdapter by lazy { BookingCodeAdapter2(codes) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_bike_success)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.statusBarColor))
        titleBar.setTitle("预约成功")
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        mSwipeRefreshLayout.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        mSwipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        mSwipeRefreshLayout.setOnRefreshListener(this)
        // A transparent 16dp divider acts purely as vertical spacing between items.
        val drawable = HorizontalDividerItemDecoration.Builder(this).color(Color.TRANSPARENT).size(dip(16)).build()
        mSwipeRefreshLayout.addItemDecoration(drawable)
        // Inflated against the RecyclerView so that it gets proper layout params, but not
        // attached, because the adapter owns placing it as a header.
        val header = layoutInflater.inflate(R.layout.header_related_active, mSwipeRefreshLayout.mRecyclerView, false)
        mAdapter.addHeaderView(header)
        mSwipeRefreshLayout.setAdapter(mAdapter)
        header.imageView.setImageURI(pile.img.toImageUri())
        header.tv_title.text = pile.name
        header.tv_content.text = pile.address
        header.tv_distance.text = pile.distanceStr()
        showLoading()
        loadCodes()
    }

    private fun loadCodes() {
        // The id read from the intent selects which booking's codes are fetched.
        HttpManager.getMyBookingCodeList(id)
                .subscribe(object : ResultDataSubscriber<ArrayList<BookingCode>>(this@BookBikeSuccessActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<BookingCode>?) {
                        codes.clear()
                        // Clearing before adding means a null or empty response shows only the
                        // header, not old codes.
                        if (!data.isNullOrEmpty()) codes.addAll(data!!)
                        mAdapter.notifyDataSetChanged()
                        // The spinner is stopped only in onSuccess, whether the load came from
                        // onRefresh or from onCreate.
                        mSwipeRefreshLayout.setRefreshing(false)
                    }
                })
    }

    /**
     * Left empty because the codes are not paged and the layout is set to Top mode.
     */
    override fun onLoadMore() {
    }

    override fun onRefresh() {
        loadCodes()
    }

}
