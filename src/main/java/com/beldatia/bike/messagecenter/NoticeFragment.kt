/*
 * Shows a paged list of Notice items that HttpManager.getNoticeList returns for the stored user ID
 * with type 1. When the fragment is first visible it sets the empty view, the divider and an item
 * click handler, then loads page 1. Pull-down and load-more change pageNum before they call
 * getData, and the response handlers either replace or extend mNotices. Tapping an item opens
 * WebViewExActivity on a server page built from that item's url.
 */
package com.beldatia.bike.messagecenter

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.adapter.NoticeAdapter
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Notice
import com.beldatia.bike.ui.message.MessageCenterActivity
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.support.v4.startActivity

class NoticeFragment : RecyclerFragment() {
    companion object {
        fun instance() :Fragment{
            return NoticeFragment()
        }
    }

    /**
     * Page that the next getData call requests; the callbacks roll it back after an empty or
     * failed page above 1.
     */
    private var pageNum = 1
    /**
     * NoticeAdapter is built over this list, and the click handler reads it by position, so items
     * must stay in the same order as the adapter shows them.
     */
    private val mNotices = ArrayList<Notice>()

    /**
     * The ID is read from SPUtils once, on first use, and then kept for the fragment's lifetime.
     */
    private val userId: String  by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }

    private val noticeAdapter : NoticeAdapter by lazy {
        NoticeAdapter(mNotices)
    }


    override fun onFirstVisibleToUser() {
        addEmptyView("暂无公告")
        addItemDecoration()
        // The listener is registered before the first load, so it is already in place once items
        // appear.
        noticeAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // The item's url is appended as the url query parameter of a fixed path under
                // ApiEndpoints.BASE_URL.
                val url = ApiEndpoints.BASE_URL + "app/notice/getNoticeInfo?url="+ mNotices[position].url
                // The URL and a fixed title are passed as extras through the Anko startActivity
                // helper.
                startActivity<WebViewExActivity>("url" to url,"title" to "公告详情")
            }
        })
        showLoading()
        getData()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = noticeAdapter

    private fun getData(){
        HttpManager.getNoticeList(userId,1,pageNum).subscribe(object : ResultDataSubscriber<ArrayList<Notice>>(this@NoticeFragment){
            override fun onSuccess(s: String?, t: ArrayList<Notice>?) {
                val activity = activity
                if (activity!=null&&activity is MessageCenterActivity){
                    // Only a MessageCenterActivity host is told to refresh its notice count, with
                    // 0, and this happens on every successful response.
                    activity.refreshNotice(0)
                }
                // Page 1 comes from the first load or a pull-down, so stale items are cleared
                // first.
                if(pageNum == 1){
                    mNotices.clear()
                }
                if (t.isNullOrEmpty()){
                    // empty page: step back so the next load asks for the same page again
                    if(pageNum >1){
                        pageNum--
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                }else{
                    mNotices.addAll(t!!)
                }
                noticeAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // For example, if page 4 fails, pageNum goes back to 3 and the next load-more
                // retries 4.
                if (pageNum > 1) pageNum--
            }

        })
    }

    override fun pullDownRefresh(){
        super.pullDownRefresh()
        // Resetting to 1 before the fetch makes onSuccess clear the list instead of appending to
        // it.
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        // Raised before getData, so the request asks for the page after the last one loaded.
        pageNum ++
        getData()
    }

}
