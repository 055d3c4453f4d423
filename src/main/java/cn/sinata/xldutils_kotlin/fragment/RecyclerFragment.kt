/*
 * A base fragment that shows a subclass-supplied adapter inside a SwipeRefreshRecyclerLayout from
 * a fixed layout and forwards its pull-down and load-more callbacks to overridable hooks.
 * onViewCreated looks up the views, then sets the layout manager, listener, mode and adapter, and
 * clears the refreshing state. An optional centered TextView is added through addEmptyView. A data
 * observer then shows it only while the adapter holds no data items. onDestroyView unregisters
 * that observer and drops the text view.
 */
package cn.sinata.xldutils_kotlin.fragment

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.sinata.xldutils_kotlin.R
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import kotlin.properties.Delegates
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

abstract class RecyclerFragment :BaseFragment() {

    /**
     * Delegates.notNull throws if this is read before onViewCreated assigns it.
     */
    var mSwipeRefreshLayout by Delegates.notNull<SwipeRefreshRecyclerLayout>()
    protected open var rootFl by Delegates.notNull<FrameLayout>()

    protected abstract fun setAdapter(): RecyclerView.Adapter<*>

    override fun contentViewId(): Int {
        return R.layout.base_recyclerview_layout
    }

    protected open fun pullDownRefresh() {
    }

    protected open fun loadMore() {
    }

    protected fun getMode(): SwipeRefreshRecyclerLayout.Mode {
        return SwipeRefreshRecyclerLayout.Mode.Both
    }

    protected fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootFl = this.view?.findViewById(R.id.rootFL) as FrameLayout
        mSwipeRefreshLayout = this.view?.findViewById(R.id.swipeRefreshLayout) as SwipeRefreshRecyclerLayout
        mSwipeRefreshLayout.setLayoutManager(getLayoutManager())
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                pullDownRefresh()

            }

            override fun onLoadMore() {
                loadMore()
            }
        })
        mSwipeRefreshLayout.setMode(getMode())
        // Kept in a field so the observer and toggleEmptyView can read the count later.
        adapter = setAdapter()
        mSwipeRefreshLayout.setAdapter(adapter)
        // Starts with no refresh spinner showing.
        mSwipeRefreshLayout.setRefreshing(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // The observer is registered only once addEmptyView has run with an adapter set, so
            // unregistering can throw when it was never added; the catch absorbs that, as well as
            // the case where the adapter is null.
            adapter!!.unregisterAdapterDataObserver(observer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared so a recreated view hierarchy gets a fresh text view in its new root.
        emptyView = null
    }

    private var emptyView: TextView? = null
    private var adapter: RecyclerView.Adapter<*>? = null

    /**
     * Drawables and styling are applied only when the view is first created; later calls change
     * just the text.
     */
    protected fun addEmptyView(text: String, @DrawableRes leftRes: Int = 0, @DrawableRes topRes: Int = 0, @DrawableRes rightRes: Int = 0, @DrawableRes bottomRes: Int = 0) {
        if (emptyView == null) {
            emptyView = TextView(context)
            val params = FrameLayout.LayoutParams(wrapContent, wrapContent)
            params.gravity = Gravity.CENTER
            emptyView!!.layoutParams = params
            emptyView!!.gravity = Gravity.CENTER
            emptyView!!.textColor = ContextCompat.getColor(context, R.color.textColor99)
            emptyView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            emptyView!!.setCompoundDrawablesWithIntrinsicBounds(leftRes, topRes, rightRes, bottomRes)
            // Index 0 puts it first among the root's children, so the frame draws it beneath the
            // list.
            rootFl.addView(emptyView, 0)
            // Registration happens only inside the creation branch, so the observer is never added
            // twice.
            adapter?.let {
                it.registerAdapterDataObserver(observer)
                toggleEmptyView()
            }
        }
        emptyView?.text = text
    }

    private val observer =
            object : RecyclerView.AdapterDataObserver() {
                // Only onChanged is handled, so range notifications such as item insertions do not
                // re-run the check.
                override fun onChanged() {
                    super.onChanged()
                    toggleEmptyView()
                }
            }

    private fun toggleEmptyView() {
        var count = adapter!!.itemCount
        // header/footer adapters count only their data items
        if (adapter is HFRecyclerAdapter<*>) {
            count = (adapter as HFRecyclerAdapter<*>).getDataCount()
        }
        // For example, a header adapter with one header and no data reports an itemCount of 1 but
        // a data count of 0, so the text stays visible.
        if (emptyView != null) {
            if (count > 0) {
                emptyView!!.visibility = View.GONE
            } else {
                emptyView!!.visibility = View.VISIBLE
            }
        }
    }

    fun setRefreshing(refreshing: Boolean) {
        mSwipeRefreshLayout.setRefreshing(refreshing)
    }


}
