/*
 * Shows one id's comments as a paged list. The id comes from the arguments set by instance;
 * pullDownRefresh and loadMore each set pageNum and then call getData. The response callback
 * clears or appends to the shared comments list, which the adapter reads directly, and moves
 * pageNum back when a later page is empty or fails.
 */
package com.beldatia.bike.fragment.mine

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.adapter.UserCommentAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Comment
import com.beldatia.bike.utils.isNullOrEmpty

class UserCommentsFragment : RecyclerFragment() {

    companion object {
        fun instance(id: String?): UserCommentsFragment {
            val fragment = UserCommentsFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * With no arguments bundle this yields an empty string instead of failing; with a bundle, the
     * stored value is used as it is.
     */
    private val id by lazy {
        if (arguments == null) "" else arguments!!.getString("id")
    }

    override fun onFirstVisibleToUser() {
        addItemDecoration()
        addEmptyView("暂无评论")
        getData()
    }

    private var pageNum = 1

    private val comments = ArrayList<Comment>()
    private val userCommentAdapter by lazy { UserCommentAdapter(comments) }
    override fun setAdapter(): RecyclerView.Adapter<*> {
        return userCommentAdapter
    }

    public override fun pullDownRefresh() {
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        pageNum++
        getData()
    }

    private fun getData() {
        HttpManager.getCommentList(id, pageNum).subscribe(object : ResultDataSubscriber<ArrayList<Comment>>(this@UserCommentsFragment) {

            override fun onSuccess(msg: String?, datas: ArrayList<Comment>?) {
                // Page 1 replaces the list and later pages append to it.
                if (pageNum == 1) {
                    comments.clear()
                }
                if (datas.isNullOrEmpty()) {
                    // An empty later page moves pageNum back, for example from 3 to 2, so the next
                    // loadMore asks for page 3 again.
                    if (pageNum > 1) {
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                        pageNum--
                    }
                } else {
                    comments.addAll(datas!!)
                }
                userCommentAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // Undoes the increment made by loadMore; a failed first page stays at 1.
                if (pageNum > 1) pageNum--
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
