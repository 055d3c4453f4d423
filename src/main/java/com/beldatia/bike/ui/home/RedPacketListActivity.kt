/*
 * Shows the red packets fetched for the intent's "id" extra and the stored user id, and reloads
 * them on pull-down refresh. Tapping a packet opens a dialog showing its money. Confirming opens
 * the packet on the server if the user is logged in, and otherwise starts the login screen for a
 * result. After a successful open, the server's message is toasted and the list is fetched again.
 * userId is read from SPUtils in onCreate and again on every onResume, so a login made in between
 * is used by later requests.
 */
package com.beldatia.bike.ui.home

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonObject
import com.beldatia.bike.adapter.RedPacketAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.RedPacketDialog
import com.beldatia.bike.model.RedPacket
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.utils.AppConstants

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class RedPacketListActivity : RecyclerActivity() {

    /**
     * Read lazily from the launching intent, so it is only read once the activity exists;
     * getStringExtra gives null when the extra is missing, and that null is passed on to
     * getRedPacketList.
     */
    private val id by lazy {
        intent.getStringExtra("id")
    }

    /**
     * Stays empty until onCreate reads it, so every request uses a value loaded from SPUtils.
     */
    private var userId = ""
    private val redPackets = ArrayList<RedPacket>()
    /**
     * Wraps the same redPackets list, so the adapter shows whatever redPackets holds once
     * notifyDataSetChanged runs.
     */
    private val adapter by lazy {
        RedPacketAdapter(redPackets)
    }

    override fun mode(): SwipeRefreshRecyclerLayout.Mode = SwipeRefreshRecyclerLayout.Mode.Top
    override fun adapter(): RecyclerView.Adapter<*> = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("我的红包")
        userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                val redPacket = redPackets[i]
                //开红包
                RedPacketDialog(redPacket.money!!).apply {
                    show(supportFragmentManager, "dialog")
                    setOnPositiveClickListener {
                        dismiss()
                        // The login flag is checked when the dialog is confirmed, not when the
                        // item is tapped.
                        if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                            openRedPacket(redPacket.id)
                        } else {
                            this@RedPacketListActivity.startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
                        }

                    }
                }
            }
        })
        showLoading()
        getData()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded here so that, after returning from LoginActivity, openRedPacket and pull-down
        // refresh send the new user's id.
        userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }

    private fun getData() {
        HttpManager.getRedPacketList(id, userId)
                .subscribe(object : ResultDataSubscriber<ArrayList<RedPacket>>(this@RedPacketListActivity) {
                    override fun onSuccess(s: String?, list: ArrayList<RedPacket>?) {
                        // Clearing first makes each fetch replace the list instead of appending
                        // duplicates.
                        redPackets.clear()
                        // Only a null list sets the empty text; an empty non-null list shows
                        // nothing and sets no text.
                        if (list != null) redPackets.addAll(list) else swipeRefreshLayout.setLoadMoreText("暂无红包数据")
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        getData()
    }

    //开红包
    private fun openRedPacket(id: String?) {
        showLoading()
        HttpManager.getRedMoney(id, userId)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@RedPacketListActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        this@RedPacketListActivity.toast(msg.toString())
                        // Reloads so the list reflects the packet just opened.
                        getData()
                    }
                })
    }
}
