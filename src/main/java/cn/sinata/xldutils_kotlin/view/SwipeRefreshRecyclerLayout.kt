/*
 * Puts a RecyclerView and a footer TextView in a vertical LinearLayout inside a
 * SwipeRefreshLayout, giving pull-to-refresh plus load-more when the list reaches its bottom. The
 * parent's refresh callback and the list's scroll callback both forward to one OnRefreshListener.
 * The loadingMore flag ties them together: it is set when a load-more starts, and only
 * setRefreshing(false) clears it, which then restores the footer text saved by setLoadMoreText.
 */
package cn.sinata.xldutils_kotlin.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 下拉刷新 + 上拉加载更多的列表。Top 只能下拉刷新，Both 滑到底部时加载更多，底部显示 loadMoreText。
 */
class SwipeRefreshRecyclerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    enum class Mode { Top, Both }

    interface OnRefreshListener {
        fun onRefresh()
        fun onLoadMore()
    }

    val mRecyclerView = RecyclerView(context)
    private val loadMoreView = TextView(context)
    private var mode = Mode.Both
    private var loadMoreText = ""
    private var loadingMore = false
    private var listener: OnRefreshListener? = null

    init {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // A height of 0 with weight 1 lets the list take all the space the footer leaves.
        content.addView(mRecyclerView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val padding = (10 * resources.displayMetrics.density).toInt()
        loadMoreView.setPadding(0, padding, 0, padding)
        loadMoreView.gravity = Gravity.CENTER
        loadMoreView.visibility = View.GONE
        content.addView(loadMoreView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Calling the base class's setOnRefreshListener later would replace this callback, and the
        // footer reset with it.
        super.setOnRefreshListener {
            // 重新下拉刷新时清掉“没有更多了”之类的提示
            setLoadMoreText("")
            listener?.onRefresh()
        }
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits the check to upward finger motion, and canScrollVertically(1)
                // returning false means the bottom is reached; loadingMore blocks repeats until
                // setRefreshing(false).
                if (dy > 0 && mode == Mode.Both && !loadingMore && !isRefreshing && !recyclerView.canScrollVertically(1)) {
                    loadingMore = true
                    loadMoreView.text = "正在加载..."
                    loadMoreView.visibility = View.VISIBLE
                    listener?.onLoadMore()
                }
            }
        })
    }

    /** 内容是 LinearLayout，能否继续上滑由列表决定 */
    override fun canChildScrollUp(): Boolean = mRecyclerView.canScrollVertically(-1)

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.listener = listener
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        mRecyclerView.layoutManager = layoutManager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        mRecyclerView.adapter = adapter
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) {
        mRecyclerView.addItemDecoration(decoration)
    }

    /**
     * 结束刷新，同时结束加载更多。
     */
    override fun setRefreshing(refreshing: Boolean) {
        super.setRefreshing(refreshing)
        // Acts only while a load-more is running. The flag is cleared first because
        // setLoadMoreText leaves the view alone while loading; after that it writes the saved
        // text, or hides the footer when that text is empty.
        if (!refreshing && loadingMore) {
            loadingMore = false
            setLoadMoreText(loadMoreText)
        }
    }

    fun setLoadMoreText(text: String) {
        loadMoreText = text
        if (!loadingMore) {
            loadMoreView.text = text
            loadMoreView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
