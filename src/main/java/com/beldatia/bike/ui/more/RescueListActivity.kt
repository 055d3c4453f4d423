/*
 * Lists the current user's rescue records one page at a time from HttpManager.myRescueList, and
 * lets the user call the platform or delete a record. pullDownRefresh sets pageNum to 1 and
 * loadMore raises it, and both then call getData. getData's callbacks either replace or extend
 * mRescues, and they roll pageNum back when a later page comes back empty or fails. The adapter
 * shares mRescues, so every change to the list is followed by notifyDataSetChanged.
 */
package com.beldatia.bike.ui.more

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.helpers.DateUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.model.Rescue
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.toast

class RescueListActivity : RecyclerActivity() {

    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    /**
     * Page numbers start at 1. loadMore raises this before it requests, so it always holds the
     * page being requested or the last page that loaded.
     */
    private var pageNum = 1
    private val mRescues = ArrayList<Rescue>()
    /**
     * The adapter is lazy, so it is built after mRescues exists. It wraps that same list instance,
     * so edits to mRescues show once the adapter is notified.
     */
    private val rescueAdapter by lazy { RescueAdapter(mRescues) }

    override fun adapter(): RecyclerView.Adapter<*> = rescueAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("我的救援")
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.statusBarColor))
        showEmpty("暂无数据")
        showLoading()
        getData()
    }

    private fun getData() {
        HttpManager.myRescueList(userId, pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<Rescue>>(this@RescueListActivity) {
                    override fun onSuccess(msg: String?, data: ArrayList<Rescue>?) {
                        // The first page replaces the list instead of appending to it, so a
                        // refresh never duplicates rows.
                        if (pageNum == 1)
                            mRescues.clear()

                        // For example, a load-more from page 3 asks for page 4. If page 4 comes
                        // back empty, pageNum drops back to 3, and the next load-more asks for
                        // page 4 again.
                        if (data.isNullOrEmpty()){
                            // step back to the last page that had data
                            if (pageNum > 1){
                                pageNum--
                                swipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        }else{
                            mRescues.addAll(data!!)
                        }
                        rescueAdapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed load-more undoes its increment too, so no page is skipped.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    override fun pullDownRefresh() {
        pageNum = 1
        getData()
    }

    override fun loadMore() {
        pageNum++
        getData()
    }

    private fun delete(rescue: Rescue){
        showLoading()
        // The row is removed only when the server reports success, so a failed delete leaves the
        // list unchanged.
        HttpManager.deleteRescue(rescue.id)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@RescueListActivity){
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        // This removes the same Rescue object that onBind passed into the click
                        // listener.
                        mRescues.remove(rescue)
                        rescueAdapter.notifyDataSetChanged()
                    }
                })
    }

    inner class RescueAdapter(mData: ArrayList<Rescue>) : HFRecyclerAdapter<Rescue>(mData, R.layout.item_my_rescue_layout) {
        override fun onBind(holder: ViewHolder, position: Int, data: Rescue) {
            // addtime must not be null here, or the !! throws while the row is being bound.
            holder.setText(R.id.tv_time, DateUtils.formatTime(data.addtime!!))
            // Only state 1 counts as not dispatched. Every other value gets the dispatched label,
            // and the button text at the end of this method follows the same split.
            holder.setText(R.id.tv_state, if (data.state == 1) "未出动救援" else "已出动救援")
            holder.setText(R.id.tv_title, data.name)
            holder.setText(R.id.tv_price, String.format("¥%.2f", data.money))
            val button = holder.bind<TextView>(R.id.btn_action)
            button.setOnClickListener {
                // State 1 dials the service phone. Only state 2 opens the confirm dialog, and
                // delete runs only after the user taps sure.
                if (data.state == 1) {
                    callPhone(LQApplication.servicePhone)
                } else if (data.state == 2) {
                    val confirmDialog = ConfirmDialog("确定要删除该条记录吗？删除不可恢复！")
                    confirmDialog.show(supportFragmentManager,"tip")
                    confirmDialog.setOnSureClickListener {
                        confirmDialog.dismiss()
                        delete(data)
                    }
                }
            }
            button.text = if (data.state == 1) "联系平台" else "删除记录"
        }
    }
}
