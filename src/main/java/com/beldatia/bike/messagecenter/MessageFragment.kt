/*
 * Shows a paged list of Notice items that HttpManager.getNoticeList returns for the stored user ID
 * with type 2. When the fragment is first visible it sets up the empty view and divider, then
 * loads page 1. A pull-down resets to page 1 and load-more moves to the next page, each before
 * getData runs. pageNum is the shared state: a successful response replaces the list on page 1 or
 * appends to it, and an empty or failed later page rolls the counter back.
 */
package com.beldatia.bike.messagecenter

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.beldatia.bike.adapter.MessageAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Notice
import com.beldatia.bike.ui.message.MessageCenterActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty

class MessageFragment : RecyclerFragment() {
    companion object {
       fun instance() :Fragment{
           return MessageFragment()
       }
    }

    /**
     * Page that the next getData call requests; only pullDownRefresh and loadMore move it forward
     * or reset it, and the callbacks only roll it back.
     */
    private var pageNum = 1

    /**
     * MessageAdapter is built over this list; getData clears or fills it in place and then calls
     * notifyDataSetChanged.
     */
    private val mMessages = ArrayList<Notice>()

    private val userId: String  by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }

    private val messageAdapter : MessageAdapter by lazy {
        MessageAdapter(mMessages)
    }

    override fun onFirstVisibleToUser() {
        addEmptyView("暂无消息")
        addItemDecoration()
        showLoading()
        getData()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = messageAdapter

    private fun getData(){
        HttpManager.getNoticeList(userId,2,pageNum).subscribe(object : ResultDataSubscriber<ArrayList<Notice>>(this@MessageFragment){
            override fun onSuccess(s: String?, t: ArrayList<Notice>?) {
                // The host is told to refresh with 0 only when it is a MessageCenterActivity, and
                // this happens on every successful response.
                val activity = activity
                if (activity!=null&&activity is MessageCenterActivity){
                    activity.refreshMess(0)
                }
                // Page 1 means the first load or a pull-down, so the old items are dropped before
                // the new ones are added.
                if(pageNum == 1){
                    mMessages.clear()
                }
                if (t.isNullOrEmpty()){
                    // empty page: step back so the next load asks for the same page again
                    if(pageNum >1){
                        pageNum--
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                }else{
                    mMessages.addAll(t!!)
                }
                messageAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // For example, if page 3 fails, pageNum goes back to 2 and the next load-more asks
                // for 3 again; page 1 is never decremented.
                if (pageNum > 1) pageNum--
            }

        })
    }

    override fun pullDownRefresh(){
        super.pullDownRefresh()
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        super.loadMore()
        // The counter is raised before the fetch so the request asks for the next page, for
        // example 2 after the first load.
        pageNum ++
        getData()
    }
}
