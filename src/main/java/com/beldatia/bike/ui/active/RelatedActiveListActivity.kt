/*
 * Lists the activities related to one location, fetching them page by page from
 * HttpManager.getRelatedActiveList with the "id" extra and pageNum. A header row shows the Pile
 * passed in the "data" extra. pageNum is the shared paging state: onRefresh resets it to 1,
 * onLoadMore raises it before fetching, and getData's callbacks clear the list for page 1 and step
 * the page back when a later page fails or comes back empty. Tapping a row opens a club or user
 * detail screen, chosen by the item's type.
 */
package com.beldatia.bike.ui.active

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.beldatia.bike.R
import com.beldatia.bike.adapter.ActiveAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Active
import com.beldatia.bike.model.Pile
import com.beldatia.bike.utils.isNullOrEmpty
import com.beldatia.bike.utils.toImageUri
import kotlinx.android.synthetic.main.activity_related_active_list.*
import kotlinx.android.synthetic.main.header_related_active.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/***
 * description:相关活动列表
 */
class RelatedActiveListActivity : BaseActivity(),SwipeRefreshRecyclerLayout.OnRefreshListener{

    private var id: String? = null
    private val mActives = ArrayList<Active>()
    private var pageNum = 1

    /**
     * The adapter holds this same mActives list, so getData only changes the list and then calls
     * notifyDataSetChanged.
     */
    private val mAdapter: ActiveAdapter by lazy { ActiveAdapter(mActives) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_related_active_list)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.statusBarColor))
        titleBar.setTitle("相关活动")
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white,0,0,0)
        mSwipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        // A colour of 0 is fully transparent, so the 16dp divider only adds space between cards.
        mSwipeRefreshLayout.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(0)
                .size(dip(16))
                .build())
        // The parent is passed so the header gets RecyclerView layout params, but it is not
        // attached to it, because addHeaderView adds it to the adapter.
        val header = layoutInflater.inflate(R.layout.header_related_active,mSwipeRefreshLayout.mRecyclerView,false)
        mAdapter.addHeaderView(header)
        mSwipeRefreshLayout.setAdapter(mAdapter)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        id = intent.getStringExtra("id")
        intent.getSerializableExtra("data")?.let {
            val pile = it as Pile
            header.imageView.setImageURI(pile.img.toImageUri())
            header.tv_title.text = pile.name
            header.tv_content.text = pile.address
            header.tv_distance.text = String.format("距我%s", pile.distanceStr())

        }


        mAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Type 1 opens the club detail screen; any other type opens the user detail
                // screen.
                mActives[position].run {
                    if (this.type == 1) {
                        startActivity<ClubActiveDetailActivity>("id" to this.id)
                    } else {
                        startActivity<UserActiveDetailActivity>("id" to this.id)
                    }
                }
            }

        })

        // The loading indicator is shown once, for the first page fetched in onCreate.
        showLoading()
        getData()
    }


    fun getData() {
        HttpManager.getRelatedActiveList(id, pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<Active>>(this@RelatedActiveListActivity) {
                    override fun onSuccess(message: String?, data: ArrayList<Active>?) {

                        mSwipeRefreshLayout.isRefreshing = false
                        // The list is cleared only for the first page, so a refresh replaces the
                        // rows and a load-more appends to them.
                        if (pageNum == 1)
                            mActives.clear()
                        // If loading page 3 returns nothing, the footer says there is no more, and
                        // pageNum drops back to 2, so the next load-more asks for page 3 again.
                        if (data.isNullOrEmpty()) {
                            if (pageNum == 1) {
                                mSwipeRefreshLayout.setLoadMoreText("暂无数据")
                            } else {
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--
                                if (pageNum < 1)
                                    // This keeps pageNum at 1 or above, so the next request never
                                    // asks for page 0.
                                    pageNum = 1
                            }

                        } else {
                            // A false isNullOrEmpty means data is non-null here.
                            mActives.addAll(data!!)
                        }
                        // This runs even for an empty first page, so rows cleared above also
                        // disappear from the screen.
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        mSwipeRefreshLayout.isRefreshing = false
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        mSwipeRefreshLayout.isRefreshing = false
                        // A failed load-more undoes its increment too, so no page is skipped.
                        if (pageNum > 1) pageNum--
                    }
                })
    }


    /**
     * A refresh always starts again from page 1.
     */
    override fun onRefresh() {
        pageNum = 1
        getData()
    }

    /**
     * The page is raised before fetching; getData's empty-page and error paths lower it again.
     */
    override fun onLoadMore() {
        pageNum++
        getData()
    }

}
