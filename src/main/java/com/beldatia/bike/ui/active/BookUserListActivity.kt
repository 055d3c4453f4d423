/*
 * Paged list of an activity's enrolled users: pageNum chooses the page, getData fetches it into
 * users, and the adapter is refreshed after each response, with refresh resetting to page 1 and
 * load-more advancing one page.
 */
package com.beldatia.bike.ui.active

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.adapter.BookUserListAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.BookUser

/**
 * 报名用户列表："id" 为活动 id；"type" 为 1（自己发布的活动）时每行可打电话
 */
class BookUserListActivity : RecyclerActivity() {

    /**
     * The activity id passed in as the "id" extra; read on first use.
     */
    private val id by lazy { intent.getStringExtra("id") }
    private val users = ArrayList<BookUser>()
    private val adapter by lazy { BookUserListAdapter(users) }
    private var pageNum = 1

    override fun adapter(): RecyclerView.Adapter<*> = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("报名用户")
        // Set before the first load, so every row is bound with the same mode; without the extra
        // it defaults to 0.
        adapter.setType(intent.getIntExtra("type", 0))
        addDivider()
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getEnrollList(id, pageNum).subscribe(object : ResultDataSubscriber<ArrayList<BookUser>>(this@BookUserListActivity) {
            override fun onSuccess(msg: String?, data: ArrayList<BookUser>?) {
                // Page 1 replaces the list, so a pull-down refresh never duplicates rows.
                if (pageNum == 1) {
                    users.clear()
                }
                if (data == null || data.isEmpty()) {
                    // 空页退回页码，下次加载更多仍请求这一页
                    if (pageNum > 1) {
                        pageNum--
                        swipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                } else {
                    users.addAll(data)
                }
                adapter.notifyDataSetChanged()
                showEmpty("暂无报名")
            }

            // On failure the page number steps back, so the next load-more asks for the same page
            // again.
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                if (pageNum > 1) pageNum--
            }
        })
    }

    /**
     * Resets to the first page; the success handler then clears the old rows.
     */
    override fun pullDownRefresh() {
        pageNum = 1
        getData()
    }

    /**
     * Advances first and lets getData roll back on an empty page or an error.
     */
    override fun loadMore() {
        pageNum++
        getData()
    }
}
