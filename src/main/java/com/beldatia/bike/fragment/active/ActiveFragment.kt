/*
 * Shows a paged list of activities, with the integer "type" argument choosing the source. A type
 * of -1 loads activities joined by both uid and the logged-in user, -2 loads those published by
 * uid, and any other value loads a common list requested with type+1. Loading starts on first
 * visibility, pull-down resets to page 1, and load-more increments pageNum before requesting. Each
 * loader rolls pageNum back when a later page is empty or fails, so the next load-more asks for
 * the same page again. Tapping a row opens the user or club detail screen depending on type.
 */
package com.beldatia.bike.fragment.active

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.adapter.ActiveAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Active
import com.beldatia.bike.ui.active.ClubActiveDetailActivity
import com.beldatia.bike.ui.active.UserActiveDetailActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import org.jetbrains.anko.support.v4.dip

class ActiveFragment: RecyclerFragment() {
    companion object {
        /**
         * When uid is omitted, no "uid" key is stored, so the uid property reads null.
         */
        fun instance(type: Int, uid: String? = null): Fragment {
            val fragment = ActiveFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            uid?.let {
                bundle.putString("uid", it)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Both a missing bundle and a missing key give 0, because Bundle.getInt defaults to 0.
     */
    val type by lazy {
        arguments?.getInt("type") ?: 0
    }
    /**
     * This is "" only when arguments is null. With a bundle that lacks "uid", getString returns
     * null.
     */
    private val uid by lazy {
        if (arguments != null) arguments.getString("uid") else ""
    }
    /**
     * This is the adapter's backing list. The loaders mutate it in place and then call
     * notifyDataSetChanged.
     */
    val mActives = ArrayList<Active>()
    val activeAdapter by lazy { ActiveAdapter(mActives) }

    /**
     * One-based page index shared by every loader and by the refresh and load-more handlers.
     */
    private var pageNum = 1
    /**
     * Read once from shared preferences, on first use by loadActivesJoinedByBoth.
     */
    val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    override fun onFirstVisibleToUser() {
        // Colour 0 is fully transparent, so the divider is just an 8dp gap between cards.
        val dividerItemDecoration = HorizontalDividerItemDecoration.Builder(context)
                .color(0).size(dip(8))
                .build()
        addItemDecoration(dividerItemDecoration)
        addEmptyView("暂无活动")

        activeAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val intent = Intent()
                // Only type 1 opens the user detail screen. Types -1 and -2 fall through to the
                // club detail screen.
                if(type == 1) {
                    intent.setClass(context, UserActiveDetailActivity::class.java)
                } else {
                    intent.setClass(context, ClubActiveDetailActivity::class.java)
                }
                intent.putExtra("id", mActives[position].id)
                startActivity(intent)
            }
        })

        showLoading()
        loadByType()
    }

    private fun loadByType(){
        // Dispatches on type so that refresh and load-more reuse whichever source the fragment was
        // created for.
        when(type){
            -1-> {
                loadActivesJoinedByBoth()
            }
            -2-> {
                loadActivesPublishedByUser()
            }
            else-> {
                loadCommonActives()
            }
        }
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return activeAdapter
    }

    private fun loadCommonActives() {
        // The server type is offset by one, so type 0 requests "1" and type 1 requests "2".
        HttpManager.getActiveList(null, type = (type+1).toString(),page = pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<Active>>(this@ActiveFragment) {
                    // 请求成功
                    override fun onSuccess(s: String?, list: ArrayList<Active>?) {
                        // Page 1 replaces the list, while later pages append to it.
                        if(pageNum == 1){
                            mActives.clear()
                        }
                        if(list.isNullOrEmpty()) {
                            // For an empty later page, pageNum steps back. For example, an empty
                            // page 3 resets pageNum to 2, so the next loadMore asks for 3 again.
                            if(pageNum>1) {
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--
                                if(pageNum<1) {
                                    pageNum = 1
                                }
                            }
                        }else {
                            mActives += list!!
                        }
                        activeAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed later page is rolled back so that retrying requests the same
                        // page.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    private fun loadActivesPublishedByUser() {
        // This is the list published by uid, always requested with server type "2".
        HttpManager.getActiveList(uid,type = "2",page = pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<Active>>(this@ActiveFragment) {
                    // 请求成功
                    override fun onSuccess(s: String?, list: ArrayList<Active>?) {
                        if(pageNum == 1){
                            mActives.clear()
                        }
                        if(list.isNullOrEmpty()) {
                            if(pageNum>1) {
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--
                                if(pageNum<1) {
                                    pageNum = 1
                                }
                            }
                        }else {
                            mActives += list!!
                        }
                        activeAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    private fun loadActivesJoinedByBoth() {
        // Activities joined by both the profile owner (uid) and the logged-in user (userId).
        HttpManager.getBothActiveList(uid,pageNum, userId)
                .subscribe(object : ResultDataSubscriber<ArrayList<Active>>(this@ActiveFragment) {
                    // 请求成功
                    override fun onSuccess(s: String?, list: ArrayList<Active>?) {
                        if(pageNum == 1){
                            mActives.clear()
                        }
                        if(list.isNullOrEmpty()) {
                            if(pageNum>1) {
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                                pageNum--
                                if(pageNum<1) {
                                    pageNum = 1
                                }
                            }
                        }else {
                            mActives += list!!
                        }
                        activeAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Reset before loading so the success handler clears the old items instead of appending.
        pageNum = 1
        loadByType()
    }

    override fun loadMore() {
        super.loadMore()
        // Incremented before the request. The success and error handlers undo this when the page
        // is empty or fails.
        pageNum++
        loadByType()
    }
}
