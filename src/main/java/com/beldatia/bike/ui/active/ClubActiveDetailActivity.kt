/*
 * Shows one cycling activity's detail screen: a header with the route, schedule, fees and a
 * contact, then a list of detail text, images, enrolled users and paged comments. getData requests
 * the detail and then chains into the current comment page. parserData rebuilds mDetails and fills
 * the header, and parserComments then appends comment rows after the detail rows. onLoadMore and
 * getMoreComment fetch further comment pages, and pageNum is moved back when a page comes back
 * empty or fails. The login flag is recorded in onPause and checked in onResume, so the page
 * reloads once the user has signed in elsewhere.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import cn.sinata.amaplib.GPSNaviActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.rxutils.ApiException
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.formatDate
import cn.sinata.xldutils_kotlin.helpers.formatTime
import cn.sinata.xldutils_kotlin.helpers.optBoolean
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optJsonArray
import cn.sinata.xldutils_kotlin.helpers.optLong
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout
import com.amap.api.maps.model.LatLng
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.share.utils.shareApp
import com.beldatia.bike.R
import com.beldatia.bike.adapter.ActiveDetailAdapter
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.model.ActiveDetail
import com.beldatia.bike.model.BookUser
import com.beldatia.bike.model.Comment
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_club_active_detail.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

/**
 * 户外活动
 * */
class ClubActiveDetailActivity : BaseActivity(),SwipeRefreshRecyclerLayout.OnRefreshListener{


    /**
     * Comment page to request. It starts at 1, onLoadMore raises it, onRefresh resets it, and it
     * is lowered again when a later page is empty or fails.
     */
    private var pageNum=1
    /**
     * Shared list behind the adapter: detail rows first, then comment rows. parserData clears it
     * on each detail load, and parserComments appends to it.
     */
    private val mDetails= arrayListOf<ActiveDetail>()
    private val adapter by lazy { ActiveDetailAdapter(mDetails) }
    /**
     * Activity id taken from the launching intent. It is used in every request, in the booking and
     * comment screens, and in the share link.
     */
    private val id by lazy { intent.getStringExtra("id") }

    private var userId=""
    /**
     * Inflated against the recycler but not attached, so that the adapter can own it as its header
     * view.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.header_club_act_detail,mSwipeRefreshLayout.mRecyclerView,false) }


    /**
     * activeTitle, imageUrl, startTime and price keep values from the last detail response so the
     * booking button can pass them on.
     */
    private var activeTitle=""
    private var imageUrl=""
    private var startTime:Long=0
    private var price=0.0

    private var butlerUserId=""
    /**
     * Stays empty until the detail response arrives; both call actions pass whatever it holds at
     * click time.
     */
    private var butlerPhone=""
    /**
     * A coordinate of 0.0 means unknown here. The navigation handlers refuse to start while either
     * latitude or longitude is zero.
     */
    private var aStartLatLng=LatLng(0.0,0.0)
    private var aEndLatLng=LatLng(0.0,0.0)

    /**
     * Starts true so that the first onResume does not trigger a second load on top of the one in
     * onCreate.
     */
    private var login=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_club_active_detail)
        StatusBarUtil.setStatusBar(this,true,titleBar)
        // Read before getData because the detail request sends the user id.
        userId=SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)

        titleBar.setTitle("详情")
        titleBar.titleView.textColor=Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white,0,0,0)
        // Sharing works before the detail loads; an empty title falls back to the fixed app name,
        // and the link is the share URL plus id.
        titleBar.addMenus(imgRes = R.mipmap.ic_share_white, listener = View.OnClickListener {
            shareApp(this
                    , "追逐风景的人群，成了最美丽的风景。我在这里发现一个有意思的骑游活动，快来参加吧！"
                    ,if(activeTitle.isNullOrEmpty()) "示例应用" else activeTitle
                    , ApiEndpoints.SHARE_ACTIVITY_URL+id)
        })

        mSwipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        mSwipeRefreshLayout.setOnRefreshListener(this)
        // The header is registered before the adapter is attached to the list.
        adapter.addHeaderView(headerView)
        mSwipeRefreshLayout.setAdapter(adapter)


        headerView.findViewById<TextView>(R.id.tv_start).onClick {
            // Navigation starts from the app-wide last known position in LQApplication and ends at
            // the activity's start point.
            if(aStartLatLng.latitude!=0.0&&aStartLatLng.longitude!=0.0){
                startActivity<GPSNaviActivity>("start" to LatLng(LQApplication.lat,LQApplication.lng),"end" to aStartLatLng)
            }else{
                toast("未知信息有误，无法导航！")
            }
        }
        headerView.findViewById<TextView>(R.id.tv_end).onClick {
            // Same check as the start point, but the route ends at the activity's end point.
            if(aEndLatLng.latitude!=0.0&&aEndLatLng.longitude!=0.0){
                startActivity<GPSNaviActivity>("start" to LatLng(LQApplication.lat,LQApplication.lng),"end" to aEndLatLng)
            }else{
                toast("未知信息有误，无法导航！")
            }
        }
        headerView.findViewById<TextView>(R.id.tv_manager_call).onClick {
            callPhone(butlerPhone)
        }
        headerView.findViewById<SimpleDraweeView>(R.id.headView).onClick {
        }

        action_booking.onClick {
            //预约
            if(SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)){
                // Request code 0 is used for both booking and commenting. onActivityResult
                // refreshes the whole page when either returns RESULT_OK.
                startActivityForResult<BookActiveActivity>(0,"id" to id,"title" to activeTitle,"imageUrl" to imageUrl,"time" to startTime,"price" to price)
            }else{
                // A logged-out user is sent to login instead; a successful result reloads the page
                // through onActivityResult.
                startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }

        }
        action_comment.onClick {
            //评价
            if(SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)){
                startActivityForResult<CommentActiveDialog>(0,"id" to id)
            }else{
                startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }
        }
        action_call.onClick {
            callPhone(butlerPhone)
        }

        // The initial load always asks for comment page 1.
        showLoading()
       getData()
    }

    override fun onResume() {
        super.onResume()
        // Re-read each time so that a reload after login sends the new user id.
        userId=SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
        // 先登录再回来
        if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN) && !login) {
            login = true
            showLoading()
            getData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Records the login state at pause. onResume reloads only when this was false and the user
        // is now logged in.
        login=SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)
    }


    /**
     * 加载详情和评论列表
     */
    private fun getData(){
        // A non-zero code is turned into an ApiException, so the comment request is skipped and
        // the subscriber's onError runs. A zero code with null data still fetches comments.
        HttpManager
                .getActiveDetail(id,userId)
                .flatMap {
                    if (it.code==0){
                        if(null!=it.data){
                            // Detail rows are rebuilt here, before the comment page arrives, so
                            // the comments land after them.
                            parserData(it.data!!)

                        }
                        return@flatMap HttpManager.getActivityCommentList(id, pageNum)
                    }else{
                        return@flatMap Flowable.error<ResultData<ArrayList<Comment>>>(ApiException(it.msg))
                    }
                }
                .subscribe(object :ResultDataSubscriber<ArrayList<Comment>>(this@ClubActiveDetailActivity){
                    override fun onSuccess(msg: String?, data: ArrayList<Comment>?) {
                        // The refresh indicator is stopped on both success and error.
                        mSwipeRefreshLayout.setRefreshing(false)

                        if(null!=data){
                            parserComments(data)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        mSwipeRefreshLayout.setRefreshing(false)
                    }
                })
    }


    private fun parserData(data:JsonObject){
        // Clearing here makes a refresh replace every row instead of duplicating it.
        mDetails.clear()
        //当前用户是否报名过
        if(data.optBoolean("isEnroll")){
            action_booking.text="已报名"
            action_booking.isEnabled=false
        }else{
            action_booking.text="我要报名"
            action_booking.isEnabled=true
        }

        //header
        refreshHeaderUI(data)

        //详情文本
        val text=data.optString("detailContent")
        if(text.isNotEmpty()){
            mDetails.add(
                    ActiveDetail(id, ActiveDetailAdapter.TYPE_DETAIL_CONTENT,text)
            )
        }
        //详情图片
        data.optJsonArray("imgList").forEach {
            // Each image row carries a width-to-height ratio read under the key imgWith, and a
            // missing value counts as 1. For example, 750 wide and 500 high gives 1.5.
            if(it!=null&&it is JsonObject){

                mDetails.add(
                        ActiveDetail(id,ActiveDetailAdapter.TYPE_DETAIL_IMAGE
                        ,it.optString("imgUrl")
                        ,it.optInt("imgWith",1)*1.0f/it.optInt("imgHeight",1)*1.0f)
                )
            }
        }

        //已预约用户
        val enrollList= data.optJsonArray("enrollList")

        // A single booking-info row holds all enrolled users, and it is added only when the list
        // is non-empty.
        if (enrollList.size()>0){
            val detailBookInfo=ActiveDetail(id,ActiveDetailAdapter.TYPE_DETAIL_BOOK_INFO,"")
            enrollList.forEach {
                if(it!=null&&it is JsonObject){
                    detailBookInfo.enrollList.add(
                            BookUser(
                                it.optString("id"),
                                it.optString("nickName"),
                                it.optInt("vipGrade"),
                                it.optString("headPortraitUrl")
                            )
                    )
                }
            }
            mDetails.add(detailBookInfo)
        }
        //添加评论title
        mDetails.add(
                ActiveDetail(id,ActiveDetailAdapter.TYPE_COMMENT_TITLE,"")
        )

        // A full refresh, because rows may have been removed as well as added.
        adapter.notifyDataSetChanged()

    }

    /**
     * 绑定header
     */
    private fun refreshHeaderUI(data:JsonObject){
        // 起点坐标
        aStartLatLng= LatLng(data.optDouble("startLat"), data.optDouble("startLon"))
        // 终点坐标
        aEndLatLng=LatLng(data.optDouble("endLat"), data.optDouble("endLon"))

        //大图
        imageUrl=data.optString("imgUrl")
        // The same URL is kept in imageUrl for the booking screen.
        headerView.findViewById<SimpleDraweeView>(R.id.imageView).setImageURI(imageUrl.toImageUri())
        //标题
        activeTitle=data.optString("title")
        headerView.findViewById<TextView>(R.id.tv_act_title).text=activeTitle

        //阅读
        headerView.findViewById<TextView>(R.id.tv_read_count).text=data.optString("browseTimes")
        //时间
        headerView.findViewById<TextView>(R.id.tv_time).text= data.optLong("createTime").formatTime()

        // 活动时间
        startTime=data.optLong("startTime")
        // Start and end dates are joined by a full-width-spaced separator. Only the start time is
        // stored, for booking.
        headerView.findViewById<TextView>(R.id.tv_act_time).text="%s　至　%s".format(
                formatDate(startTime), formatDate(data.optLong("endTime"))
        )
        // 位置信息
        headerView.findViewById<TextView>(R.id.tv_start_name).text=data.optString("startName")
        headerView.findViewById<TextView>(R.id.tv_start_address).text=data.optString("startAddress")
        headerView.findViewById<TextView>(R.id.tv_end_name).text=data.optString("endName")
        headerView.findViewById<TextView>(R.id.tv_end_address).text=data.optString("endAddress")

        //报名人数
        val enrollment=data.optInt("enrollment")
        // An enrollment of 0 means no cap. For example, enrollNum 3 with enrollment 20 reads as
        // enrolled 3, limited to 20.
        headerView.findViewById<TextView>(R.id.tv_people_limit).text="已报名%s人／%s".format(
                data.optInt("enrollNum")
                ,if(enrollment==0) "不限" else "限${enrollment}人报名"
        )

        // 活动总费用
        price=data.optDouble("totalMoney")
        // Shown with two decimals, so 120.5 becomes ¥120.50. The raw value is stored for the
        // booking screen.
        headerView.findViewById<TextView>(R.id.tv_price).text="¥%.2f".format(price)
        // 小贴士
        headerView.findViewById<TextView>(R.id.tv_tips).text="报名预约保证金¥%.2f,参与活动时再缴纳¥%.2f,报名不足%s人活动将自动取消，预约保证金原路退回".format(
                data.optDouble("bond")
                ,data.optDouble("surplusMoney")
                ,data.optInt("place")
        )

        butlerUserId=data.optString("userId")
        // 管家信息
        headerView.findViewById<SimpleDraweeView>(R.id.headView).setImageURI(data.optString("butlerHeadImg").toImageUri())
        headerView.findViewById<TextView>(R.id.tv_name).text=data.optString("butlerName")
        // This value is what both call actions dial.
        butlerPhone=data.optString("butlerPhone")
        headerView.findViewById<TextView>(R.id.tv_phone).text=butlerPhone
        headerView.findViewById<TextView>(R.id.tv_content).text=data.optString("butlerRemark")

    }


    private fun getMoreComment(){
        // Fetches only the current comment page without reloading the detail, and appends to the
        // existing rows.
        HttpManager.getActivityCommentList(id,pageNum)
                .subscribe(object: ResultDataSubscriber<ArrayList<Comment>>(this@ClubActiveDetailActivity){
                    override fun onSuccess(msg: String?, data: ArrayList<Comment>?) {
                        mSwipeRefreshLayout.setRefreshing(false)
                        if(null!=data){
                            parserComments(data)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        mSwipeRefreshLayout.setRefreshing(false)
                        // The page number is rolled back so the next load-more retries the same
                        // page; page 1 is never lowered.
                        if (pageNum > 1) pageNum--
                    }
                })
    }

    private  fun parserComments(data:ArrayList<Comment>){
        // Each comment becomes its own row carrying its text and the full Comment object.
        if(data.isNotEmpty()){
            data.forEach {
                mDetails.add(ActiveDetail(id, content = it.content).also { d->
                    d.comment=it

                })
            }
        }else{
            // An empty later page undoes the increment. For example, page 3 empty sets pageNum
            // back to 2, so the next load-more asks for page 3 again. An empty first page shows a
            // no-comments text.
            if(pageNum>1) {
                pageNum--
                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
            }else{
                mSwipeRefreshLayout.setLoadMoreText("暂无评论")
            }
        }
        // Called even for an empty page so that the load-more text change is drawn.
        adapter.notifyDataSetChanged()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the page as it is.
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                // Codes 0 and 1 both reload details and the first comment page.
                0->onRefresh()
                1->onRefresh()
                // 登陆
                AppConstants.RequestCodes.LOGIN->{
                    // onResume then skips its own reload, so the comments load once
                    login=true
                    onRefresh()
                }
            }
        }
    }

    override fun onLoadMore() {
        // Advanced before the request; the failure and empty-page paths undo it.
        pageNum++
        getMoreComment()
    }


    override fun onRefresh() {
        // Resetting to 1 means getData reloads the detail and then the first comment page.
        // parserData clears the old rows before the new ones are added.
        pageNum=1

        getData()
    }
}
