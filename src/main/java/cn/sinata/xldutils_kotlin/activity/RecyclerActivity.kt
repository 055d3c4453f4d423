package cn.sinata.xldutils_kotlin.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.sinata.xldutils_kotlin.R
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * 带标题的列表页：子类给出 adapter，重写 pullDownRefresh / loadMore 加载数据。
 */
abstract class RecyclerActivity : TitleActivity() {

    val swipeRefreshLayout: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout) }
    private var emptyView: TextView? = null
    private lateinit var adapter: RecyclerView.Adapter<*>

    abstract fun adapter(): RecyclerView.Adapter<*>

    open fun mode(): SwipeRefreshRecyclerLayout.Mode = SwipeRefreshRecyclerLayout.Mode.Both

    open fun pullDownRefresh() {
    }

    open fun loadMore() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_recyclerview_layout)
        swipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        swipeRefreshLayout.setMode(mode())
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                pullDownRefresh()
            }

            override fun onLoadMore() {
                loadMore()
            }
        })
        adapter = adapter()
        swipeRefreshLayout.setAdapter(adapter)
    }

    fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.setRefreshing(refreshing)
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) {
        swipeRefreshLayout.addItemDecoration(decoration)
    }

    /**
     * 默认分割线：1 像素，分割线颜色。
     */
    fun addDivider() {
        addItemDecoration(HorizontalDividerItemDecoration.Builder(this).size(1).colorResId(R.color.dividing_line_color).build())
    }

    /**
     * 列表没有数据时显示的文字。
     */
    fun showEmpty(text: String) {
        if (emptyView == null) {
            val view = TextView(this)
            view.gravity = Gravity.CENTER
            view.setTextColor(ContextCompat.getColor(this, R.color.textColor99))
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            findViewById<FrameLayout>(R.id.rootFL).addView(view, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            emptyView = view
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    toggleEmptyView()
                }
            })
        }
        emptyView?.text = text
        toggleEmptyView()
    }

    private fun toggleEmptyView() {
        val count = (adapter as? HFRecyclerAdapter<*>)?.getDataCount() ?: adapter.itemCount
        emptyView?.visibility = if (count > 0) View.GONE else View.VISIBLE
    }
}
