/*
 * Shows the activities the current user has published as a paged list, filled from
 * HttpManager.getActiveList with pull-down refresh and load-more. onFirstVisibleToUser wires
 * everything up: spacing, the empty view, an optional floating publish button, item clicks and
 * cancel/delete actions. It then starts the first load. activeList is shared by the adapter and
 * every network callback, and each change to it is followed by notifyDataSetChanged. pageNum is
 * moved before each request and moved back when a later page comes back empty or fails. The
 * publish button checks login, phone, certification and deposit before opening AddActiveActivity
 * with request code 0, and a RESULT_OK for that code reloads the list.
 */
package com.beldatia.bike.fragment.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.beldatia.bike.R
import com.beldatia.bike.adapter.MyActivePublishedAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.model.Active
import com.beldatia.bike.ui.active.AddActiveActivity
import com.beldatia.bike.ui.active.UserActiveDetailActivity
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.isNullOrEmpty
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.toast
import org.jetbrains.anko.wrapContent

/**
 * @describe:我发布的活动fragment
 */
class MyActivePublishedFragment : RecyclerFragment() {
    companion object {
        /**
         * The type goes into the arguments under "type", and the lazy type property reads it back,
         * giving 0 when there are no arguments.
         */
        fun instance(type: Int): Fragment = MyActivePublishedFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }

    //用户ID
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    //类型
    val type by lazy { arguments?.getInt("type") ?: 0 }
    //活动列表
    private val activeList = ArrayList<Active>()
    //页码
    private var pageNum = 1
    //活动适配器
    private val activeAdapter by lazy { MyActivePublishedAdapter(activeList) }

    override fun onFirstVisibleToUser() {
        addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .color(Color.TRANSPARENT)
                .size(dip(8))
                .build())

        // Runs once, on the first time the fragment becomes visible, so the decoration, empty
        // view, button and listeners are not added twice.
        addEmptyView("暂无活动")

        //添加浮动view
        if (type == 1) {
            // The floating button exists only for type 1. It is added to rootFl at the bottom
            // centre and has no text, only its background image.
            val publishButton = TextView(context)
            publishButton.backgroundResource = R.mipmap.ic_publish_active
            publishButton.layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER
            }
            rootFl.addView(publishButton)
            publishButton.setOnClickListener {
                // The order of checks is login, then bound phone, then certification, then
                // deposit. A logged-in user whose host activity is not a BaseActivity gets no
                // reaction to the tap.
                if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                    System.err.println("$this-----------checkLogin--------------")
                    val currentActivity = activity
                    if (currentActivity is BaseActivity) {
                        val phone = SPUtils.instance().getString(AppConstants.SpKeys.PHONE)
                        val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
                        // An empty cached phone starts a server query. An isphone value of 2 lets
                        // the flow continue, and any other value opens phone binding. A null data
                        // object does nothing.
                        if (phone.isEmpty()) {
                            //本地没有手机号时先查询绑定状态
                            HttpManager.getBindPhoneState(userId).subscribe(object : ResultDataSubscriber<JsonObject>(currentActivity) {
                                override fun onSuccess(msg: String?, data: JsonObject?) {
                                    if (data != null) {
                                        val isPhone = data.optInt("isphone")
                                        val phoneNumber = data.optString("phone")
                                        if (isPhone == 2) {
                                            // The returned phone is cached so that later taps take
                                            // the local branch and skip the query.
                                            SPUtils.instance().put(AppConstants.SpKeys.PHONE, phoneNumber).commit()
                                            if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                                                if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS) == 2) {
                                                    // Request code 0 is the only code onActivityResult
                                                    // answers with a refresh.
                                                    startActivityForResult<AddActiveActivity>(0)
                                                } else {
                                                    startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                                                }
                                            } else if (SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS) == 2) {
                                                // CERTIFICATION_STATUS 2 without IS_CERTIFIED shows a
                                                // waiting toast instead of opening certification
                                                // again.
                                                toast("您的认证资料正在审核中，请等待审核通过后再试！")
                                            } else {
                                                startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                                            }
                                        } else {
                                            // This is started from the activity and not for a
                                            // result, so returning from binding does not refresh
                                            // this list.
                                            currentActivity.startActivity<BindPhoneActivity>()
                                        }
                                    }
                                }
                            })
                        } else if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                            // These checks match the server branch. A certified user with deposit
                            // status 2 goes to AddActiveActivity, and any other deposit status
                            // goes to payment. An uncertified user with certification status 2
                            // gets a review toast, and otherwise goes to certification.
                            if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS) == 2) {
                                startActivityForResult<AddActiveActivity>(0)
                            } else {
                                startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                            }
                        } else if (SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS) == 2) {
                            toast("您的认证资料正在审核中，请等待审核通过后再试！")
                        } else {
                            startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                        }
                    }
                } else {
                    startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
                }
            }
        }

        //点击监听
        activeAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Status 7 opens the detail as type 2 and every other status as type 1. For
                // example, status 8, which is set after a cancel, opens as type 1.
                val type = if (activeList[position].status != 7) 1 else 2
                startActivity<UserActiveDetailActivity>("type" to type, "id" to activeList[position].id)
            }
        })
        //动作监听
        activeAdapter.setActionListener(object : MyActivePublishedAdapter.Action {
            override fun onCancel(active: Active) {
                // Cancel runs only after the user confirms. The dialog is closed before the
                // request starts.
                val dialog = ConfirmDialog("您确定要取消发布该活动吗？取消不可恢复！")
                dialog.show(childFragmentManager, "tip")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    cancelActive(active)
                }
            }

            override fun onDelete(active: Active) {
                val dialog = ConfirmDialog("您确定要删除该活动记录吗？删除不可恢复！")
                dialog.show(childFragmentManager, "tip")
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                    deleteActive(active)
                }
            }
        })

        // The loading state is shown before the first page is requested.
        showLoading()
        loadData()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> = activeAdapter

    /**
     * 请求数据
     */
    private fun loadData() {
        // The current pageNum is sent, so callers must set it before calling. The subscriber is
        // built with this fragment.
        HttpManager.getActiveList(userId, null, pageNum).subscribe(object : ResultDataSubscriber<ArrayList<Active>>(this@MyActivePublishedFragment) {
            override fun onSuccess(msg: String?, data: ArrayList<Active>?) {
                // Page 1 replaces the list, and any later page is appended to it.
                if (pageNum == 1) {
                    activeList.clear()
                }
                if (data.isNullOrEmpty()) {
                    // An empty page after page 1 rolls pageNum back so the next load-more asks for
                    // the same page again. For example, with pages 1 and 2 loaded, load-more
                    // requests 3, gets nothing, and pageNum returns to 2. An empty page 1 just
                    // leaves the cleared list.
                    if (pageNum > 1) {
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                        pageNum--
                        if (pageNum < 1) pageNum = 1
                    }
                } else {
                    activeList.addAll(data!!)
                }
                activeAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // A failed request rolls back the page just like an empty one. A failure on page 1
                // keeps pageNum at 1 and leaves the current list untouched.
                if (pageNum > 1) pageNum--
            }

        })
    }

    /**
     * 下拉刷新
     */
    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting to 1 before loading makes onSuccess clear the old items instead of appending
        // to them.
        pageNum = 1
        loadData()
    }

    /**
     * 上拉加载更多
     */
    override fun loadMore() {
        super.loadMore()
        // The page number goes up before the request. loadData moves it back on an empty page or
        // an error.
        pageNum += 1
        loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 0, which is AddActiveActivity, refreshes the list. Results from login, payment
        // and certification only go through super.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            pullDownRefresh()
        }
    }


    private fun cancelActive(active: Active) {
        showLoading()
        HttpManager.cancelActive(active.id).subscribe(object : ResultDataSubscriber<JsonObject>(this@MyActivePublishedFragment) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                toast("取消成功")
                // The item is marked locally with status 8 instead of being reloaded, so it stays
                // in the list at its position.
                active.status = 8
                activeAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun deleteActive(active: Active) {
        showLoading()
        HttpManager.deleteActive(active.id).subscribe(object : ResultDataSubscriber<JsonObject>(this@MyActivePublishedFragment) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                toast("删除成功")
                // The item is removed locally without a reload, so pageNum and the server's paging
                // are not adjusted. A later load-more may skip one entry.
                activeList.remove(active)
                activeAdapter.notifyDataSetChanged()
            }
        })
    }

}
