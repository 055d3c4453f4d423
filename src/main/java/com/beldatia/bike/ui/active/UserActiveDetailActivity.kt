/*
 * Shows one cycling activity: its header details, a list of content, image, enrollee and comment
 * rows, and bottom buttons for booking, commenting and calling. getData chains the detail request
 * into the first comment page. parserData clears and rebuilds the shared mDetails list, filling
 * the header through refreshHeaderUI, and parserComments then appends comment rows to that same
 * list. The intent's "type" extra (0 by default) picks which buttons show, how the booking button
 * is labelled and whether comments are listed at all. A login flag saved in onPause and checked in
 * onResume and onActivityResult makes the page reload exactly once after the user logs in.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.sinata.amaplib.GPSNaviActivity
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optBoolean
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optJsonArray
import cn.sinata.xldutils_kotlin.helpers.optLong
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.helpers.formatTime
import cn.sinata.xldutils_kotlin.rxutils.ApiException
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonObject
import com.share.utils.shareApp
import com.beldatia.bike.R
import com.beldatia.bike.adapter.ActiveDetailAdapter
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.ConfirmDialog
import com.beldatia.bike.model.ActiveDetail
import com.beldatia.bike.model.BookUser
import com.beldatia.bike.model.Comment
import com.beldatia.bike.ui.mine.UserMainActivity
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_user_active_detail.*
import kotlinx.android.synthetic.main.header_user_act_detail.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

/**
 * The activity is its own refresh listener: a pull-to-refresh resets to page 1 and reloads
 * everything, while load-more fetches only the next comment page.
 */
class UserActiveDetailActivity : BaseActivity() ,SwipeRefreshRecyclerLayout.OnRefreshListener {
    /**
     * Read once from the intent on first use, then reused in every request, in the share link and
     * in each ActiveDetail row.
     */
    private val id by lazy { intent.getStringExtra("id") }
    /**
     * Re-read from preferences in onCreate and onResume, so a login made on another screen is used
     * by the next request.
     */
    private var userId = ""
    /**
     * 1-based comment page shared by getData, getMoreComment and parserComments; onLoadMore raises
     * it before requesting, and failure or an empty page lowers it again, e.g. 2 → 3 → back to 2,
     * so the next load-more asks for page 3 again.
     */
    private var pageNum = 1
    /**
     * Must stay lazy: mDetails is declared at the end of the class, so an eager initializer here
     * would run before the list exists; the first access is in onCreate, after construction.
     */
    private val adapter: ActiveDetailAdapter by lazy { ActiveDetailAdapter(mDetails) }
    /**
     * Inflated against the recycler so it gets that parent's layout params, but not attached
     * (false), because the adapter adds it as a header; it is first touched after setContentView,
     * when the synthetic view lookup can find the layout.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(R.layout.header_user_act_detail
                , mSwipeRefreshLayout.mRecyclerView
                , false)
    }
    /**
     * Defaults to 0 when the extra is missing, which selects the full mode with comments, enrollee
     * list and call button.
     */
    private val type: Int by lazy { intent.getIntExtra("type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_active_detail)
        StatusBarUtil.setStatusBar(this, true, titleBar)
        titleBar.setTitle("活动详情")
        userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.apply {
            setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        }
        // The share title falls back to a fixed name while activeTitle is still empty, i.e. before
        // the detail response has arrived.
        titleBar.addMenus(imgRes = R.mipmap.ic_share_white, listener = View.OnClickListener {
            shareApp(
                    this,
                    "骑行，不仅是一种生活方式，更是一种生活态度。我在这里发现一个有意思的骑游活动，快来参加吧！",
                    if (activeTitle.isNullOrEmpty()) "示例应用" else activeTitle,
                    ApiEndpoints.SHARE_ACTIVITY_URL + id
            )
        })
        mSwipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        mSwipeRefreshLayout.setOnRefreshListener(this)
        adapter.addHeaderView(headerView)
        mSwipeRefreshLayout.setAdapter(adapter)
        // Only visibility is decided here for good; parserData later overwrites action_booking's
        // text and enabled state from the response.
        when (type) {
            1 -> {
                action_booking.text = "--"
                action_booking.isEnabled = false
                action_comment.visibility = View.GONE
                action_call.visibility = View.GONE
            }
            2 -> {
                action_booking.visibility = View.INVISIBLE
                action_booking.isEnabled = false
                action_comment.visibility = View.GONE
                action_call.visibility = View.GONE
            }
            else -> {
                action_comment.visibility = View.VISIBLE
                action_call.visibility = View.VISIBLE
            }
        }
        headerView.tv_start.setOnClickListener {
            // Coordinates start at (0,0) until refreshHeaderUI fills them, so a zero latitude or
            // longitude is treated as unknown; navigation starts from the position kept in
            // LQApplication.
            if (aStartLatLng.latitude == 0.0 || aStartLatLng.longitude == 0.0) {
                toast("未知信息有误，无法导航！")
            } else {
                startActivity<GPSNaviActivity>(
                        "start" to LatLng(LQApplication.lat, LQApplication.lng)
                        , "end" to aStartLatLng)
            }
        }
        headerView.tv_end.setOnClickListener {
            if (aEndLatLng.latitude == 0.0 || aEndLatLng.longitude == 0.0) {
                toast("未知信息有误，无法导航！")
            } else {
                startActivity<GPSNaviActivity>(
                        "start" to LatLng(LQApplication.lat, LQApplication.lng)
                        , "end" to aEndLatLng)
            }
        }
        // publisherId stays empty until the detail response has been parsed.
        headerView.headView.setOnClickListener {
            startActivity<UserMainActivity>("id" to publisherId)
        }
        action_booking.setOnClickListener(BookingClickListener(this))
        action_comment.setOnClickListener {
            if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                // Request code 0 makes onActivityResult refresh the whole page when the comment
                // screen returns RESULT_OK.
                startActivityForResult<CommentActiveDialog>(0
                        , "id" to id)
            } else {
                startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }
        }
        action_call.setOnClickListener { callPhone(phone) }
        showLoading()
        getData()
    }

    /**
     * Reloads only when preferences say logged in but the flag saved in onPause said not, i.e. the
     * user logged in while this screen was hidden.
     */
    override fun onResume() {
        super.onResume()
        userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
        val loggedIn = SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)
        if (loggedIn && !login) {
            login = true
            showLoading()
            getData()
        }
    }

    /**
     * Starts true so the onResume that follows onCreate does not start a second load next to the
     * one onCreate started.
     */
    private var login = true
    override fun onPause() {
        super.onPause()
        login = SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)
    }

    /**
     * The comment request is only sent after the detail succeeds; a nonzero code is turned into an
     * ApiException so onFailure runs and no comment page is fetched.
     */
    private fun getData() {
        HttpManager.getActiveDetail(id, userId)
                .flatMap {
                    if (it.code == 0) {
                        if (it.data != null) {
                            parserData(it.data!!)
                        }
                        HttpManager.getActivityCommentList(id,pageNum)
                    } else {
                        Flowable.error<ResultData<ArrayList<Comment>>>(ApiException(it.msg))
                    }
                }
                .subscribe(object : ResultDataSubscriber<ArrayList<Comment>>(this@UserActiveDetailActivity) {
                    // Both outcomes stop the refresh spinner, so a pull-to-refresh never stays
                    // stuck.
                    override fun onSuccess(msg: String?, t: ArrayList<Comment>?) {
                        mSwipeRefreshLayout.isRefreshing = false
                        t?.let {
                            parserComments(t)
                        }
                    }
                    override fun onFailure(code: Int, msg: String) {
                        super.onFailure(code, msg)
                        mSwipeRefreshLayout.isRefreshing = false
                    }
                })
    }

    /**
     * Code 6 comes from the booking success screen and closes this page; 0 comes from the comment
     * screen. No branch handles the deposit or certification codes, so after those screens the
     * user has to tap booking again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                6 -> {
                    onBackPressed()
                }
                0 -> {
                    onRefresh()
                }
                AppConstants.RequestCodes.LOGIN -> {
                    // onResume then skips its own reload, so the comments load once
                    login = true
                    onRefresh()
                }
            }
        }
    }

    /**
     * Sends the booking with zero coordinates; on success the button is marked booked before the
     * success screen opens with the returned orderId under request code 6.
     */
    private fun bookingActive() {
        showLoading()
        HttpManager.createBookingActiveOrder(id, userId, 0.0, 0.0)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@UserActiveDetailActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        action_booking.text = "已报名"
                        action_booking.isEnabled = false
                        data?.let {
                            this@UserActiveDetailActivity.startActivityForResult<BookActiveSuccessActivity>(
                                    6, "type" to 1, "id" to data.optString("orderId"))
                        }
                    }
                })
    }

    /**
     * Rebuilds every row from scratch in a fixed order: text content, images, then for type 0 the
     * enrollee block and the comment title; parserComments adds comment rows after them.
     */
    private fun parserData(data: JsonObject) {
        mDetails.clear()
        bottomView.visibility = View.VISIBLE
        // For type 1 the button follows the server status: 6 shows a disabled pending label, 4, 7
        // and 8 hide the whole bottom bar, and any other value enables the enrollment-detail
        // button.
        if (type == 1) {
            val status = data.optInt("status")
            if (status == 6) {
                action_booking.text = "待审核"
                action_booking.isEnabled = false
            } else if (status == 4 || status == 7 || status == 8) {
                bottomView.visibility = View.GONE
            } else {
                action_booking.text = "报名详情"
                action_booking.isEnabled = true
            }
        } else {
            if (data.optBoolean("isEnroll")) {
                action_booking.text = "已报名"
                action_booking.isEnabled = false
            } else {
                action_booking.text = "我要报名"
                action_booking.isEnabled = true
            }
        }
        refreshHeaderUI(data)
        data.optString("detailContent").apply {
            if (!isNullOrEmpty()) {
                mDetails.add(ActiveDetail(
                        id,
                        ActiveDetailAdapter.TYPE_DETAIL_CONTENT,
                        this
                ))
            }
        }
        data.optJsonArray("imgList").forEach {
            if (it is JsonObject) {
                // Width over height as a float with 1 as the fallback, e.g. 800×400 gives 2.0; the
                // key name is read exactly as the server sends it.
                val ratio = it.optInt("imgWith", 1) * 1f / it.optInt("imgHeight", 1)
                mDetails.add(ActiveDetail(
                        id,
                        ActiveDetailAdapter.TYPE_DETAIL_IMAGE,
                        it.optString("imgUrl"),
                        ratio
                ))
            }
        }
        val enrollList = data.optJsonArray("enrollList")
        if (type == 0) {
            // All enrollees go into one row's enrollList instead of one row each, and the row is
            // skipped when the array is empty.
            if (enrollList.size() > 0) {
                val bookPeople = ActiveDetail(
                        id,
                        ActiveDetailAdapter.TYPE_DETAIL_BOOK_INFO,
                        ""
                )
                enrollList.forEach {
                    if (it is JsonObject) {
                        bookPeople.enrollList.add(BookUser(it.optString("id"), it.optString("nickName"), it.optInt("vipGrade"), it.optString("headPortraitUrl")))
                    }
                }
                mDetails.add(bookPeople)
            }
            // Added only for type 0, the same condition under which parserComments appends
            // comments, so the title never appears without its section.
            mDetails.add(
                    ActiveDetail(
                            id,
                            ActiveDetailAdapter.TYPE_COMMENT_TITLE,
                            ""
                    )
            )
        }
        adapter.notifyDataSetChanged()
    }

    /** Checks login, bound phone, certification and deposit before booking. */
    private class BookingClickListener(private val detailActivity: UserActiveDetailActivity) : View.OnClickListener {
        /**
         * Both branches, phone stored locally or not, lead to the same checks: certified, then
         * deposit status 2, then either the enrollee list for type 1 or a confirm dialog that
         * books. Without a stored phone, the server is asked first.
         */
        override fun onClick(v: View) {
            val activity = detailActivity
            if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                if (activity is BaseActivity) {
                    val phone = SPUtils.instance().getString(AppConstants.SpKeys.PHONE)
                    val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
                    if (phone.isEmpty()) {
                        HttpManager.getBindPhoneState(userId)
                                .subscribe(object : ResultDataSubscriber<JsonObject>(activity) {
                                    override fun onSuccess(msg: String?, data: JsonObject?) {
                                        data?.let {
                                            val isphone = data.optInt("isphone")
                                            val boundPhone = data.optString("phone")
                                            if (isphone == 2) {
                                                // Saving the phone lets the next tap take the local
                                                // branch and skip the server round trip.
                                                SPUtils.instance().put(AppConstants.SpKeys.PHONE, boundPhone).commit()
                                                if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                                                    if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS)==2) {
                                                        if (detailActivity.type == 1) {
                                                            detailActivity.startActivity<BookUserListActivity>(
                                                                    "id" to detailActivity.id
                                                                    , "type" to 1)
                                                        } else {
                                                            // Confirming dismisses the dialog before booking, so
                                                            // bookingActive's loading indicator is not covered
                                                            // by the dialog.
                                                            val alert = ConfirmDialog("报名后无理由取消将会有扣除信用分及会员积分的惩罚。")
                                                            alert.show(detailActivity.supportFragmentManager, "di")
                                                            alert.setOnSureClickListener {
                                                                alert.dismiss()
                                                                detailActivity.bookingActive()
                                                            }
                                                        }
                                                    } else {
                                                        activity.startActivityForResult<PayDepositActivity>(
                                                                AppConstants.RequestCodes.PAY_DEPOSIT)
                                                    }
                                                } else {
                                                    // Certification status 2 only shows a waiting
                                                    // message; any other value opens certification.
                                                    val certificationStatus = SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS)
                                                    if (certificationStatus == 2) {
                                                        activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                                                    } else {
                                                        activity.startActivityForResult<RealNameCertificationActivity>(
                                                                AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                                                    }
                                                }
                                            } else {
                                                // Any isphone value other than 2 counts as unbound
                                                // and opens the binding screen, without a request
                                                // code.
                                                activity.startActivity<BindPhoneActivity>()
                                            }
                                        }
                                    }
                                })
                    } else {
                        if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                            if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS)==2) {
                                if (detailActivity.type == 1) {
                                    detailActivity.startActivity<BookUserListActivity>(
                                            "id" to detailActivity.id
                                            , "type" to 1)
                                } else {
                                    val alert = ConfirmDialog("报名后无理由取消将会有扣除信用分及会员积分的惩罚。")
                                    alert.show(detailActivity.supportFragmentManager, "di")
                                    alert.setOnSureClickListener {
                                        alert.dismiss()
                                        detailActivity.bookingActive()
                                    }
                                }
                            } else {
                                activity.startActivityForResult<PayDepositActivity>(
                                        AppConstants.RequestCodes.PAY_DEPOSIT)
                            }
                        } else {
                            val certificationStatus = SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS)
                            if (certificationStatus == 2) {
                                activity.toast("您的认证资料正在审核中，请等待审核通过后再试！")
                            } else {
                                activity.startActivityForResult<RealNameCertificationActivity>(
                                        AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                            }
                        }
                    }
                }
            } else {
                // Uses the LOGIN request code, which onActivityResult answers with one refresh.
                activity.startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }
        }
    }

    /**
     * Filled by refreshHeaderUI and read by the click handlers; until the detail loads they keep
     * these empty or zero defaults.
     */
    private var phone = ""
    private var publisherId = ""
    private var aStartLatLng = LatLng(0.0, 0.0)
    private var aEndLatLng = LatLng(0.0, 0.0)
    private var activeTitle = ""

    /**
     * Fetches only the next comment page; on failure it lowers pageNum, undoing onLoadMore's
     * increment so the same page is asked for next time.
     */
    private fun getMoreComment() {
        HttpManager.getActivityCommentList(id,pageNum)
                .subscribe(object : ResultDataSubscriber<ArrayList<Comment>>(this@UserActiveDetailActivity) {
                    override fun onSuccess(msg: String?, t: ArrayList<Comment>?) {
                        mSwipeRefreshLayout.isRefreshing = false
                        t?.let {
                            parserComments(it)
                        }
                    }
                    override fun onFailure(code: Int, msg: String) {
                        super.onFailure(code, msg)
                        mSwipeRefreshLayout.isRefreshing = false
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    /**
     * Only appends and never clears; a fresh page 1 depends on parserData having cleared mDetails
     * earlier in the same getData chain. Outside type 0 comments are dropped entirely.
     */
    private fun parserComments(t: ArrayList<Comment>) {
        if (type == 0) {
            if (t.isNotEmpty()) {
                t.forEach {
                    mDetails.add(ActiveDetail(id, content = it.content).apply {
                        this.comment=it
                    })
                }
            } else {
                // An empty page after the first lowers pageNum and reports the end of the list; an
                // empty first page means there are no comments.
                if (pageNum > 1) {
                    pageNum--
                    mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                } else {
                    mSwipeRefreshLayout.setLoadMoreText("暂无评论")
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Reloads details and page 1 together, so rows built by parserData and the comments stay in
     * step.
     */
    override fun onRefresh() {
        pageNum = 1
        getData()
    }

    /**
     * Raised before the request; getMoreComment or parserComments lowers it again when the page
     * fails or is empty.
     */
    override fun onLoadMore() {
        pageNum++
        getMoreComment()
    }

    /**
     * Besides filling the header, stores the coordinates, phone, title and publisher id that the
     * navigation, call, share and avatar handlers read.
     */
    private fun refreshHeaderUI(data: JsonObject) {
        aStartLatLng = LatLng(data.optDouble("startLat"), data.optDouble("startLon"))
        aEndLatLng = LatLng(data.optDouble("endLat"), data.optDouble("endLon"))
        phone = data.optString("phone")
        headerView.imageView.setImageURI(data.optString("imgUrl").toImageUri())
        activeTitle = data.optString("title")
        headerView.tv_act_title.text = data.optString("title")
        headerView.tv_read_count.text = data.optString("browseTimes")
        headerView.tv_time.text = data.optLong("createTime").formatTime()
        // Joins the formatted start and end times with ideographic spaces (U+3000) around the
        // separator.
        headerView.tv_act_time.text = String.format("%s\u3000至\u3000%s",
                data.optLong("startTime").formatTime(),
                data.optLong("endTime").formatTime())
        headerView.tv_start_name.text = data.optString("startName")
        headerView.tv_start_address.text = data.optString("startAddress")
        headerView.tv_end_name.text = data.optString("endName")
        headerView.tv_end_address.text = data.optString("endAddress")
        val enrollment = data.optInt("enrollment")
        // With enrollNum 5: enrollment 20 gives "已报名5人／限20人报名", and enrollment 0 gives "已报名5人／不限".
        headerView.tv_people_limit.text = String.format("已报名%s人／%s",
                data.optInt("enrollNum"),
                if (enrollment == 0) "不限" else "限$enrollment" + "人报名")
        headerView.tv_tips.text = String.format("报名不足%s人活动将自动取消", data.optInt("place"))
        publisherId = data.optString("userId")
        headerView.headView.setImageURI(data.optString("headPortraitUrl").toImageUri())
        headerView.tv_name.text=data.optString("nickName")
        headerView.tv_credit.text=String.format("信用%s",data.optString("creditScore"))
    }

    /**
     * The adapter holds this same list, so rows added or cleared here show up after
     * notifyDataSetChanged; it is declared last but created during construction, before the lazy
     * adapter first reads it.
     */
    private val mDetails = arrayListOf<ActiveDetail>()
}
