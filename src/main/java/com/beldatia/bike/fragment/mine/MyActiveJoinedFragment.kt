/*
 * Shows a paged list of the activities the current user has joined, fetched through HttpManager
 * with a user id read from shared preferences. The pageNum counter is shared by pull-to-refresh,
 * load-more and getData: refresh resets it to 1, load-more raises it, and getData clears, appends
 * or rolls it back depending on the server reply. Tapping a row opens a detail screen with request
 * code 0, and a RESULT_OK reply triggers a refresh. Delete and cancel each ask for confirmation in
 * a dialog, call the server, then change the local list without reloading.
 */
package com.beldatia.bike.fragment.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.google.gson.JsonObject
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.beldatia.bike.R
import com.beldatia.bike.adapter.MyActiveJoinedAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.model.Active
import com.beldatia.bike.ui.active.UserActiveDetailActivity
import com.beldatia.bike.ui.mine.MyBookingActiveDetailActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.toast
import org.jetbrains.anko.wrapContent

class MyActiveJoinedFragment : RecyclerFragment() {
    /**
     * Read once, on first use, so a user id stored later is not picked up by this fragment
     * instance.
     */
    private val userId: String by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    /**
     * One-based index of the page most recently requested; getData reads it to choose both the
     * request and whether to replace or append.
     */
    private var pageNum: Int = 1
    private val mActives = ArrayList<Active>()
    /**
     * Falls back to 0 when the fragment was created without arguments rather than through
     * instance.
     */
    private val type: Int by lazy { arguments?.getInt("type") ?: 0 }

    companion object {
        /**
         * The only place that stores the "type" argument the lazy type property reads.
         */
        fun instance(type: Int): Fragment {
            val fragment = MyActiveJoinedFragment()
            fragment.arguments = Bundle().apply {
                putInt("type", type)
            }
            return fragment
        }
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = activeAdapter

    /**
     * Wraps the same mActives list, so changing that list and then calling notifyDataSetChanged is
     * enough to refresh the rows.
     */
    private val activeAdapter by lazy { MyActiveJoinedAdapter(mActives) }

    override fun onFirstVisibleToUser() {
        // Colour value 0 is fully transparent, so the divider only adds an 8dp gap between rows.
        val dividerItem = HorizontalDividerItemDecoration.Builder(context).color(0).size(dip(8)).build()
        addItemDecoration(dividerItem)
        addEmptyView("暂无活动")
        // Only type 1 gets the extra view, pinned to the bottom centre of rootFl above the list.
        if (type == 1) {
            val publish = TextView(context).apply {
                backgroundResource = R.mipmap.ic_publish_active
                layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.BOTTOM or Gravity.CENTER
                }
            }
            rootFl.addView(publish)
        }
        activeAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val intent = Intent()
                // Type 1 opens the detail screen with the tapped item's id, while other types pass
                // its id and type.
                if (type == 1) {
                    intent.putExtra("id", mActives.get(position).id)
                    intent.setClass(context, UserActiveDetailActivity::class.java)
                } else {
                    intent.putExtra("id", mActives.get(position).id)
                    intent.putExtra("type", mActives.get(position).type)
                    intent.setClass(context, MyBookingActiveDetailActivity::class.java)
                }
                // Request code 0 is the value onActivityResult checks before refreshing.
                startActivityForResult(intent, 0)
            }
        })
        activeAdapter.setActionListener(object : MyActiveJoinedAdapter.Action {
            override fun onDelete(active: Active) {
                // The server delete runs only from the dialog's confirm button, after the dialog
                // is dismissed.
                val dialog = ConfirmDialog("您确定要删除该报名记录吗？删除不可恢复！")
                dialog.show(childFragmentManager, "tip")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    deleteBook(active)
                }
            }

            override fun onCancel(active: Active) {
                // The longer warning is shown for every active whose type is not 1.
                val s = if(active.type == 1) "您确定要取消报名吗？" else  "您确定要取消报名吗？取消报名预约保证金不退还！"
                val dialog = ConfirmDialog(s)
                dialog.show(childFragmentManager, "tip")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    cancelBook(active)
                }
            }
        })
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.getJoinedActiveList(userId, pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<Active>>(this@MyActiveJoinedFragment) {
                    override fun onSuccess(msg: String?, data: ArrayList<Active>?) {
                        // Clearing here instead of in pullDownRefresh keeps the old rows on screen
                        // until the fresh first page arrives.
                        if (pageNum == 1) mActives.clear()
                        if (data.isNullOrEmpty()) {
                            // An empty page after the first means the end was reached, so the
                            // counter steps back; for example pageNum 3 with no data becomes 2,
                            // and the next load-more asks for page 3 again.
                            if (pageNum > 1) {
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--
                                if (pageNum < 1) pageNum = 1
                            }
                        } else mActives.addAll(data!!)
                        // Runs on every success, including an empty first page, so a cleared list
                        // is redrawn as empty.
                        activeAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed load-more undoes its increment too, so no page is skipped.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Setting 1 before fetching makes the success handler replace the list instead of
        // appending.
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        // Raised before the request because getData takes the page number from this field.
        pageNum++
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The detail screen answers RESULT_OK after deleting the record
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            pullDownRefresh()
        }
    }

    //取消报名
    private fun cancelBook(active: Active) {
        showLoading()
        HttpManager.cancelBookActive(active.id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@MyActiveJoinedFragment) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        // Marks the row with state 4 in memory instead of refetching, so the list
                        // shows the change straight away.
                        active.state = 4
                        activeAdapter.notifyDataSetChanged()
                    }
                })
    }

    //删除报名
    private fun deleteBook(active: Active) {
        showLoading()
        HttpManager.deleteBookActive(active.id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@MyActiveJoinedFragment) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        // Removes the same Active object the adapter passed to onDelete, leaving
                        // pageNum unchanged.
                        mActives.remove(active)
                        activeAdapter.notifyDataSetChanged()
                    }
                })
    }
}
