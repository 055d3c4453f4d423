/*
 * Runs the home screen of a bike rental app: a map showing parking piles, shops and service areas
 * with their bikes, plus a bottom fragment that switches between the home, ride-state and
 * bill-rule views. The first valid my-location fix stores the position in LQApplication and loads
 * home data through getHomeData. drawData then clears the tracked overlays and redraws from
 * homeInfo, and panning the camera 500 m or more triggers a new fetch. Shared flags (isRiding,
 * isLimit, lastZoom) decide what gets drawn. Markers carry their model object as a tag, which the
 * remove helpers and the click listener use to tell them apart. Broadcasts, onActivityResult and
 * onResume re-enter the same refresh paths, and every MapView lifecycle call is forwarded to
 * mMapView.
 */
package com.beldatia.bike.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.view.animation.BounceInterpolator
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.rx.ServerTime
import cn.sinata.xldutils_kotlin.receivers.Receivers
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optJsonObj
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.helpers.requestPermissions
import cn.sinata.xldutils_kotlin.helpers.ScreenUtils
import cn.sinata.xldutils_kotlin.helpers.toClockTime
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.AMapGestureListener
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper
import com.beldatia.bike.R
import com.beldatia.bike.application.LQApplication
import com.beldatia.bike.dialog.BannerDialog
import com.beldatia.bike.dialog.MessageDialog
import com.beldatia.bike.dialog.PileDialog
import com.beldatia.bike.fragment.home.ChooseBillRuleFragment
import com.beldatia.bike.fragment.home.HomeDefaultFragment
import com.beldatia.bike.fragment.home.RideStateFragment
import com.beldatia.bike.fragment.home.DefaultFragment
import com.beldatia.bike.model.Area
import com.beldatia.bike.model.Banner
import com.beldatia.bike.model.Bike
import com.beldatia.bike.model.HomeInfo
import com.beldatia.bike.model.Pile
import com.beldatia.bike.model.RideOrder
import com.beldatia.bike.model.Shop
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.active.ClubActiveDetailActivity
import com.beldatia.bike.ui.active.UserActiveDetailActivity
import com.beldatia.bike.ui.message.MessageCenterActivity
import com.beldatia.bike.ui.mine.MineBookingActivity
import com.beldatia.bike.ui.nearby.NearbyDetailActivity
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.formatBookTime
import com.beldatia.bike.utils.isEmptyList
import com.beldatia.bike.utils.toImageUri
import com.beldatia.bike.views.RoundedImageView
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Main map activity; it also acts as a Handler.Callback and an AMap location listener.
 */
class MainActivity : BaseActivity(), Handler.Callback, AMapLocationListener {

    /**
     * Built lazily from the application context; released in onDestroy.
     */
    private val amapLocationClient by lazy { AMapLocationClient(application) }

    /**
     * Only logs the fix or its error code. An errorCode of 0 is AMap's success value. The position
     * the map actually uses comes from the my-location listener in setupMapListeners.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            if (location.errorCode == 0) {
                log("---------onLocationChanged-----${location.latitude}----->${location.longitude}")
            } else {
                log("${location.errorCode}: ${location.errorInfo}")
            }
        }
    }

    /**
     * Must not be touched before setContentView, because mMapView is looked up from the inflated
     * layout.
     */
    private val aMap by lazy { mMapView.map }
    private val mGson by lazy { Gson() }

    /**
     * Cleared by the first my-location callback. That callback runs refreshRideStatus with the
     * banner. While this is still true, onResume skips its login-change refresh.
     */
    private var isFirst: Boolean = true
    /**
     * Stays true until the first fix with non-zero coordinates. That fix loads home data and
     * recenters the camera once.
     */
    private var isMove: Boolean = true
    /**
     * Set by refreshMap type 3. drawData then draws only area borders instead of piles and shops,
     * and together with isRiding it stops the refetch when the camera finishes moving.
     */
    private var isLimit: Boolean = false
    /**
     * Set once a banner response arrives, even an empty one, so later getBanner calls send no
     * request.
     */
    private var isShowBanner: Boolean = false
    /**
     * True while a ride is shown. It suppresses the center pin, zoom-based area switching, the
     * banner, the ad image and the booking card.
     */
    private var isRiding: Boolean = false
    /**
     * Login state seen in onCreate and onPause. onResume compares it with the stored value to
     * detect a login or logout made in another screen.
     */
    private var isLogin: Boolean = false
    /**
     * Raw booking time string from the last booking response.
     */
    private var bookTime = ""

    /**
     * Zoom that the area drawing last matched. At 15 and above, borders and bikes are drawn; below
     * 15, one badge per area is drawn.
     */
    private var lastZoom: Float = 15f
    /**
     * Camera position of the last camera-driven home fetch; null until the first camera move
     * finishes.
     */
    private var lastCenter: CameraPosition? = null

    /**
     * Pin kept at the camera target. It is not in markersList, so it is removed separately.
     */
    private var mLocMarker: Marker? = null

    /**
     * Every tagged marker added through addMarker, so each can later be removed by kind.
     */
    private val markersList = ArrayList<Marker>()
    /**
     * Dotted area border polylines drawn by drawAreaBorder.
     */
    private val polygonsList = ArrayList<Polyline>()

    /**
     * Animates over 1000 ms to the position last stored by the my-location listener.
     */
    fun resetCenterPoint() {
        // lastZoom keeps the zoom the map had, so onMapStable swaps area badges for bikes
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(LQApplication.lat, LQApplication.lng), 15f), 1000, null)
    }

    /**
     * Leaves riding and limit mode: wipes every map overlay, restores the normal location icon,
     * shows the home fragment and reloads everything through refreshHome.
     */
    fun refresh() {
        isRiding = false
        isLimit = false
        aMap.clear()

        // Undoes the limit icon that refreshMap sets.
        aMap.setMyLocationRotateAngle(aMap.cameraPosition.bearing)
        //设置自定义定位蓝点图标
        aMap.myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_loc_marker))

        changeFragment(0) {}
        refreshHome()
    }

    /**
     * Sets the screen pixel the map treats as its center. Type 1 puts it 180 dp from the top. Any
     * other type uses the middle of the screen minus a 46 dp strip: on a 1080x1920 screen at
     * density 3, dip(46) is 138, so the center is (540, 891).
     */
    fun adjustMapCenter(type: Int = 0) {
        val widthCenter = ScreenUtils.getScreenWidth(this) / 2
        if (type == 1) {
            val dp180 = dip(180)
            aMap.setPointToCenter(widthCenter, dp180)
        } else {
            val heightCenter = (ScreenUtils.getScreenHeight(this) - dip(46)) / 2
            aMap.setPointToCenter(widthCenter, heightCenter)
        }
    }

    /**
     * isyong flag from the last ad response; 1 means the ad image may be shown. onResume reuses
     * it.
     */
    private var showAd: Int = 0

    /**
     * Registers the receiver, configures the map, wires the buttons and starts the first loads.
     * mMapView.onCreate runs before the first aMap access in the apply block below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Listens for the refresh, lock-closed and token-invalid actions; unregistered in
        // onDestroy.
        val intentFilter = IntentFilter()
        intentFilter.addAction(AppConstants.Actions.refreshAction)
        intentFilter.addAction(AppConstants.Actions.lockedAction)
        intentFilter.addAction(Receivers.ACTION_TOKEN_INVALID)
        registerReceiver(receiver, intentFilter)

        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.statusBarColor))

        // Asks for storage, phone, coarse location and camera permissions through the library
        // helper, with request code 20.
        requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CALL_PHONE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA"), "运行必须的权限", 20)
        mMapView.onCreate(savedInstanceState)

        // The location dot has a transparent accuracy circle and a custom icon and updates every
        // 2000 ms. Zoom buttons, rotation and tilt are turned off, and zooming keeps the screen
        // center fixed.
        aMap.apply {
            myLocationStyle = MyLocationStyle().apply {
                strokeColor(Color.TRANSPARENT)
                radiusFillColor(Color.TRANSPARENT)
                interval(2000)
                anchor(0.5f, 0.5f)
                myLocationType(5)

                setMyLocationRotateAngle(cameraPosition.bearing)
                //设置自定义定位蓝点图标
                myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_loc_marker))
            }
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isZoomInByScreenCenter = true//在屏幕中心缩放

            uiSettings.isZoomControlsEnabled = false//控制放大缩小的按钮
            uiSettings.isRotateGesturesEnabled = false//是否可以旋转地图
            uiSettings.isTiltGesturesEnabled = false//是否可以倾斜地图

            isMyLocationEnabled = true
            // Fixed start view at zoom 10. The first valid fix replaces it with the user's
            // position at zoom 15.
            moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(25.596302, 100.256641), 10f))
        }
        isLogin = SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)

        setupMapListeners()

        // Passes the unread flags last fetched by getUnReadStatus. A user who is not logged in
        // goes to login, and a successful LOGIN result triggers refreshHome.
        action_message_center.setOnClickListener {
            if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                startActivity<MessageCenterActivity>(
                        "mess" to mess,
                        "notice" to notice
                )
            } else {
                startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }
        }

        // Walks the user through setup one step per tap: login, then phone binding, then real-name
        // certification, then deposit. A certified user whose deposit status is already 2 gets no
        // action.
        action_login.setOnClickListener {
            when {
                SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN) -> {
                    val phone = SPUtils.instance().getString(AppConstants.SpKeys.PHONE)
                    val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
                    if (phone.isEmpty()) {
                        // Opens phone binding only after the state request succeeds; the returned
                        // data is not inspected.
                        HttpManager.getBindPhoneState(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@MainActivity) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                startActivity<BindPhoneActivity>()
                            }
                        })
                    } else when {
                        //已实名认证
                        SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED) -> {
                            //没有交保证金
                            if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS) != 2)
                                startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                        }
                    //提交了认证信息，等待审核
                        SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS) == 2 -> toast("您的认证资料正在审核中，请等待审核通过后再试！")

                        else -> startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                    }
                }
                else -> startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }
        }

        // Ad types: 3 opens a web page when the nested jumpType is 2 (path appended to BASE_URL)
        // or 3 (used as is). Type 2 opens a user activity and type 1 a club activity, both by
        // actId. Any other type, or no ad loaded, does nothing.
        imageView.setOnClickListener {
            var jumpUrl: String? = null
            if (adObj != null) {
                val list = adObj!!.optJsonObj("list")
                val type = adObj!!.optInt("type")
                if (type == 3) {
                    val jumpType = list.optInt("jumpType")
                    if (jumpType == 2 || jumpType == 3) {
                        // jumpUrl is read from the top level of the ad object, while jumpType
                        // comes from the nested list.
                        jumpUrl = adObj?.optString("jumpUrl")
                        if (jumpType == 2) {
                            jumpUrl = ApiEndpoints.BASE_URL + jumpUrl
                        }
                        if (jumpUrl != null) {
                            startActivity<WebViewExActivity>("url" to jumpUrl)
                        }
                    }
                } else if (type == 2) {
                    val actId = list.optString("actId")
                    startActivity<UserActiveDetailActivity>("id" to actId)
                } else if (type == 1) {
                    val actId = list.optString("actId")
                    startActivity<ClubActiveDetailActivity>("id" to actId)
                }
            }
        }

        card_book_info.setOnClickListener {
            startActivity<MineBookingActivity>()
        }

        // The home fragment is the starting bottom view.
        changeFragment(0) {}

        // The ad image and booking card stay hidden until their responses decide.
        showLoading()
        imageView.visibility = View.GONE
        card_book_info.visibility = View.GONE
        if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
            val phone = SPUtils.instance().getString(AppConstants.SpKeys.PHONE)
            // Registers the stored phone as the push alias for this device, with sequence 0.
            JPushInterface.setAlias(this, 0, phone)
            action_login.visibility = View.GONE
            // The ad loads only for users who passed every setup step, but booking info loads for
            // any logged-in user.
            changeTipText {
                getHomeAd()
            }
            getBookingInfo()
        } else {
            action_login.visibility = View.VISIBLE
        }

        UpdateHelper.getInstance().autoUpdate(packageName, false, 10000)
    }

    /**
     * Request code 40; a RESULT_OK for it switches to the ride-state fragment in onActivityResult.
     */
    fun openLock() {
        startActivityForResult(Intent(this, OpenLockActivity::class.java), 40)
    }

    /**
     * Inline so that next may be any lambda. next runs before the transaction, so callers can set
     * arguments before the fragment attaches. Type 0 is home, 1 is ride state (which also hides
     * the booking card), and anything else is DefaultFragment. Must run before
     * onSaveInstanceState, because commit rejects transactions after the state is saved.
     */
    inline fun changeFragment(type: Int, next: (Fragment) -> Unit) {
        val fragment: Fragment = when (type) {
            0 -> HomeDefaultFragment()
            1 -> {
                card_book_info.visibility = View.GONE
                RideStateFragment()
            }
            else -> DefaultFragment()
        }
        fragment.userVisibleHint = true
        next(fragment)
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
    }

    fun hideAdImage() {
        if (imageView.visibility == View.VISIBLE) {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Asks the server for the user's outstanding ride at the stored position; does nothing when
     * logged out. isphone 1 sends the user to phone binding and stops before the banner step. Type
     * 1 is a ride in progress: the banner is dismissed, riding mode starts and the ride fragment
     * gets the parsed order. Type 3 opens the finished-ride screen when showPay is true. The
     * banner is fetched after both success and error when showBanner is set.
     */
    fun refreshRideStatus(needToast: Boolean = false, showBanner: Boolean = false, showPay: Boolean = true) {
        if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
            val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
            HttpManager.getExceptionRide(userId, LQApplication.lat, LQApplication.lng)
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this@MainActivity) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            if (data != null) {
                                if (data.optInt("isphone") == 1) {
                                    toast("请先绑定手机号！")
                                    startActivity<BindPhoneActivity>()
                                    return
                                }
                                val type = data.optInt("type")
                                if (type == 1) {
                                    val bannerFragment = supportFragmentManager.findFragmentByTag("banner")
                                    // Matches the "banner" tag used by getBanner, so a banner
                                    // already on screen is closed when a ride is found.
                                    if (bannerFragment != null && bannerFragment is DialogFragment) {
                                        bannerFragment.dismiss()
                                    }
                                    isRiding = true
                                    // Gson maps the JSON tree straight onto RideOrder.
                                    val order = mGson.fromJson<RideOrder>(data, object : TypeToken<RideOrder>() {}.type)
                                    changeFragment(1) { fragment ->
                                        val bundle = Bundle()
                                        bundle.putSerializable("data", order)
                                        bundle.putString("id", order.id)
                                        // state must be present in the response, or the !! throws
                                        // inside the callback.
                                        bundle.putInt("type", order.state!!)
                                        fragment.arguments = bundle
                                    }
                                } else if (type == 3) {
                                    if (showPay) {
                                        val orderId = data.optString("orderId")
                                        startActivity<RideFinishedActivity>("id" to orderId)
                                    }
                                } else if (needToast) {
                                    toast("")
                                }
                            }
                            if (showBanner) {
                                getBanner()
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (showBanner) {
                                getBanner()
                            }
                        }
                    })
        }
    }

    /**
     * Needs homeInfo. Clears all tracked markers, borders and the center pin, then starts the
     * asynchronous pile and shop image loads; areas and the pin are not redrawn here.
     */
    fun redrawMarkers() {
        if (homeInfo != null) {
            removeAllMarkersAndRanges()
            mLocMarker = null
            drawPileImages()
            drawShopImages()
        }
    }

    /**
     * Enters riding mode. The camera jumps to the user only on the first call, while isRiding is
     * still false. Type 3 is limit mode: every tracked overlay is removed and the scope string,
     * wrapped in an Area, is outlined. Any other type redraws piles and shops.
     */
    fun refreshMap(type: Int, scope: String? = null) {
        if (!isRiding) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(LQApplication.lat, LQApplication.lng), lastZoom))
        }
        isRiding = true
        // clear drops every overlay at once, including the location pin, before the mode-specific
        // redraw.
        aMap.clear()
        log("--->$type-------------------refreshMap----------->$scope")
        if (type == 3) {
            isLimit = true
            removeAllMarkersAndRanges()
        } else {
            redrawMarkers()
        }
        aMap.setMyLocationRotateAngle(aMap.cameraPosition.bearing)
        aMap.myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_limit_bike_bg))
        if (type == 3 && scope != null) {
            drawAreaBorder(Area("", scope, null))
        }
    }

    /**
     * Differs from refreshHome in two ways: the booking card is left for getBookingInfo to update,
     * and showPay is false, so a finished unpaid ride does not reopen its payment screen.
     */
    fun reloadHome() {
        imageView.visibility = View.GONE
        changeTipText {
            refreshRideStatus(showPay = false)
            getHomeAd()
            getBookingInfo()
        }
        showLoading()
        // Home data is fetched for the current camera center, not the user's position.
        getHomeData(aMap.cameraPosition.target.latitude, aMap.cameraPosition.target.longitude)
    }

    /**
     * Full reload: hides the ad and booking card, reruns the gated ride, ad and booking requests,
     * and refetches home data at the camera center.
     */
    fun refreshHome() {
        imageView.visibility = View.GONE
        card_book_info.visibility = View.GONE
        changeTipText {
            refreshRideStatus()
            getHomeAd()
            getBookingInfo()
        }
        showLoading()
        getHomeData(aMap.cameraPosition.target.latitude, aMap.cameraPosition.target.longitude)
    }

    fun onFinishRide() {
        refreshRideStatus(needToast = true)
    }

    /**
     * Each flag set to 2 counts as unread; the badge shows if either one is. For example, mess 1
     * and notice 2 shows the badge.
     */
    fun getUnReadStatus() {
        if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
            val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
            HttpManager.getUnReadStatus(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@MainActivity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    if (data != null) {
                        mess = data.optInt("mess")
                        notice = data.optInt("notice")
                        if (mess != 2 && notice != 2) {
                            tv_unReadMsg.visibility = View.GONE
                        } else {
                            tv_unReadMsg.visibility = View.VISIBLE
                        }
                    }
                }

                override fun showToast(): Boolean = false
            })
        }
    }

    /**
     * Swaps the bottom container to the bill rule fragment with the caller's arguments. It
     * bypasses changeFragment, so the booking card is left as it is.
     */
    fun chooseBill(data: Bundle) {
        val fragment = ChooseBillRuleFragment()
        fragment.arguments = data
        fragment.userVisibleHint = true
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
    }

    /**
     * Stores the response even when it is null. In that case nothing is redrawn and the old
     * markers stay until the next draw.
     */
    private fun getHomeData(lat: Double, lng: Double) {
        log("")
        HttpManager.getHome(lat, lng)
                .subscribe(object : ResultDataSubscriber<HomeInfo>(this@MainActivity) {
                    override fun onSuccess(msg: String?, data: HomeInfo?) {
                        homeInfo = data
                        if (data != null) {
                            drawData(data)
                        }
                    }
                })
    }

    /**
     * Unread flags from getUnReadStatus, forwarded to the message center.
     */
    private var mess: Int = 0
    private var notice: Int = 0

    /**
     * Last home response; every draw helper reads its lists.
     */
    private var homeInfo: HomeInfo? = null
    /**
     * Last ad response, read by the ad image click handler.
     */
    private var adObj: JsonObject? = null

    /**
     * Rebuilds the map from one response. It clears tracked overlays and publishes service hours
     * and phone app-wide; both times must be non-null or the !! throws. Outside limit mode, piles
     * and shops load. Inside it, only borders are drawn. When not riding, the center pin returns
     * and areas follow lastZoom: with lastZoom 15, each area gets a border plus bikes; with 12,
     * each gets one badge.
     */
    private fun drawData(info: HomeInfo) {
        removeAllMarkersAndRanges()
        mLocMarker = null
        LQApplication.startTime = info.startTime!!
        LQApplication.endTime = info.endTime!!
        LQApplication.servicePhone = info.phone
        if (!isLimit) {
            drawPileImages()
            drawShopImages()
        } else {
            forEachDrawArea {
                drawAreaBorder(it)
            }
        }
        if (!isRiding) {
            drawLocMarker()
            forEachDrawArea {
                if (lastZoom >= 15) {
                    drawAreaBorder(it)
                    drawAreaBikes(it)
                } else {
                    drawAreaMarker(it)
                }
            }
        }
    }

    /**
     * Waits 800 ms before requesting the banner. The dialog is shown only with a non-empty list
     * and no ride, and showing it is wrapped because it can throw once the activity state is
     * saved.
     */
    private fun getBanner() {
        if (!isShowBanner) {
            HttpManager.getBanner().delay(800, TimeUnit.MILLISECONDS)
                    .subscribe(object : ResultDataSubscriber<ArrayList<Banner>>(this@MainActivity) {
                        override fun onSuccess(msg: String?, data: ArrayList<Banner>?) {
                            isShowBanner = true
                            if (!data.isEmptyList() && !isRiding) {
                                val bannerDialog = BannerDialog()
                                val bundle = Bundle()
                                bundle.putParcelableArrayList("data", data!!)
                                bannerDialog.arguments = bundle
                                try {
                                    bannerDialog.show(supportFragmentManager, "banner")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun showToast(): Boolean = false
                    })
        }
    }

    /**
     * Shows the ad image when isyong is 1, but always hides it during a ride. The image URI is set
     * even when the image stays hidden, so onResume can reveal it later.
     */
    private fun getHomeAd() {
        HttpManager.getHomeAd().subscribe(object : ResultDataSubscriber<JsonObject>(this@MainActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                adObj = data
                if (data != null) {
                    val list = data.optJsonObj("list")
                    showAd = list.optInt("isyong")
                    if (showAd == 1) {
                        imageView.visibility = View.VISIBLE
                    } else {
                        imageView.visibility = View.GONE
                    }
                    if (isRiding) {
                        imageView.visibility = View.GONE
                    }
                    val imgUrl = list.optString("imgUrl")
                    imageView.setImageURI(imgUrl.toImageUri())
                }
            }

            override fun showToast(): Boolean = false
        })
    }

    /**
     * Type 1 shows the card with the count of reserved bikes and the hold time. The hold time is
     * labelled as tomorrow when the server clock already sorts after the booking time. This is a
     * string comparison, so it works only when both strings share the same fixed-width form:
     * "21:30" against "08:15" picks the tomorrow text. With no server time, above 0, the time text
     * is left unchanged.
     */
    private fun getBookingInfo() {
        if (card_book_info.visibility == View.VISIBLE) {
            card_book_info.visibility = View.GONE
        }
        val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
        HttpManager.getBookingInfo(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@MainActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                // During a ride the response is ignored and the card stays hidden from the start
                // of this method.
                if (!isRiding && data != null) {
                    if (data.optInt("type") == 1) {
                        card_book_info.visibility = View.VISIBLE
                        tv_book_count.text = String.format("您有%s辆预约单车尚未骑行", data.optInt("num"))
                        bookTime = data.optString("time")
                        val time = bookTime.formatBookTime()
                        val serverTime = ServerTime.now()
                        if (serverTime > 0) {
                            if (serverTime.toClockTime().compareTo(time) > 0) {
                                tv_book_time.text = String.format("【保留时间】明天%s止", time)
                            } else {
                                tv_book_time.text = String.format("【保留时间】%s止", time)
                            }
                        }
                    } else {
                        card_book_info.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * Used when zooming in past 15: drops bike and area-badge markers, then draws each drawable
     * area's border and bikes.
     */
    private fun drawAreaRange() {
        removeAllBikeMarkers()
        removeAllAreaMarkers()
        forEachDrawArea {
            drawAreaBorder(it)
            drawAreaBikes(it)
        }
    }

    // Runs next for every area of the home info that has enough points to be drawn.
    private inline fun forEachDrawArea(next: (Area) -> Unit) {
        if (homeInfo?.areaList != null) {
            homeInfo?.areaList!!.filter {
                filterDrawAreas(it)
            }.forEach {
                next(it)
            }
        }
    }

    /**
     * At least three points are needed to enclose an area; an area with two points is skipped.
     */
    private fun filterDrawAreas(area: Area) = area.scopeList.size > 2

    /**
     * Joins the area points and closes the ring by repeating the first point, so A, B, C becomes
     * A, B, C, A. The line is 4 dp wide, red and dotted, and is tracked for removeAreaRanges.
     */
    private fun drawAreaBorder(area: Area) {
        val borderOptions = PolylineOptions()
        val iterator = area.scopeList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            borderOptions.add(LatLng(next.lat, next.lon))
        }
        if (area.scopeList.size > 0) {
            borderOptions.add(LatLng(area.scopeList[0].lat, area.scopeList[0].lon))
        }
        borderOptions
                .width(dip(4).toFloat())
                .color(ContextCompat.getColor(this, R.color.red))
                .setDottedLine(true)

        val polygon = aMap.addPolyline(borderOptions)
        if (!polygonsList.contains(polygon))
            polygonsList.add(polygon)
    }

    /**
     * The Area tag lets a click zoom into the area and lets removeAllAreaMarkers find the badge.
     */
    private fun drawAreaMarker(bean: Area) {
        val marker = MarkerOptions()
        marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_area_marker_bg))
        marker.position(bean.center)
        val addMarker = aMap.addMarker(marker)
        addMarker.`object` = bean
        addMarker(addMarker)
    }

    /**
     * A null point list draws nothing. Each bike marker is tagged with its Bike for
     * removeAllBikeMarkers.
     */
    private fun drawAreaBikes(area: Area) {
        area.pointlist?.forEach { bike ->
            val marker = MarkerOptions()
            marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_bike_marker))
            marker.position(bike.latLng())
            val addMarker = aMap.addMarker(marker)
            addMarker.`object` = bike
            addMarker(addMarker)
        }
    }

    /**
     * Collects matches first and removes them after the loop, because removing from markersList
     * during forEach would throw a ConcurrentModificationException; the next two helpers do the
     * same per kind.
     */
    private fun removeAllBikeMarkers() {
        val removeList = arrayListOf<Marker>()
        markersList.forEach {
            if (it.`object` != null && it.`object` is Bike) {
                it.remove()
                removeList.add(it)
            }
        }
        markersList.removeAll(removeList)
    }

    private fun removeAllAreaMarkers() {
        val removeList = arrayListOf<Marker>()
        markersList.forEach {
            if (it.`object` != null && it.`object` is Area) {
                it.remove()
                removeList.add(it)
            }
        }
        markersList.removeAll(removeList)
    }

    private fun removeAllShopMarkers() {
        val removeList = arrayListOf<Marker>()
        markersList.forEach {
            if (it.`object` != null && it.`object` is Shop) {
                it.remove()
                removeList.add(it)
            }
        }
        markersList.removeAll(removeList)
    }

    private fun removeAreaRanges() {
        polygonsList.forEach {
            it.remove()
        }
        polygonsList.clear()
    }

    /**
     * Removes the center pin, every tracked marker and every border, leaving both lists empty.
     */
    private fun removeAllMarkersAndRanges() {
        val removeList = arrayListOf<Marker>()
        if (mLocMarker != null) {
            mLocMarker?.remove()
        }
        mLocMarker = null
        markersList.forEach {
            it.remove()
            removeList.add(it)
        }
        markersList.removeAll(removeList)
        removeAreaRanges()
    }

    /**
     * Creates the pin once and afterwards only moves it to the camera target. It runs on every
     * camera change while not riding, so the pin follows the map center, and setToTop keeps it
     * above the other markers.
     */
    private fun drawLocMarker() {
        if (mLocMarker == null) {
            val locMarker = MarkerOptions()
            locMarker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_my_location1))
            locMarker.position(aMap.cameraPosition.target)
            mLocMarker = aMap.addMarker(locMarker)
        } else {
            mLocMarker!!.position = aMap.cameraPosition.target
        }
        mLocMarker!!.setToTop()
    }

    /**
     * One Fresco fetch per pile. Markers appear as their images arrive, in any order, via
     * PileSubscriber on the UI thread executor.
     */
    private fun drawPileImages() {
        homeInfo?.pileList?.forEach {
            val imageUri = it.img.toImageUri()
            val request = ImageRequestBuilder.newBuilderWithSource(imageUri).build()
            Fresco.getImagePipeline()
                    .fetchDecodedImage(request, null)
                    .subscribe(PileSubscriber(it, this), UiThreadImmediateExecutorService.getInstance())
        }
    }

    private fun drawShopImages() {
        homeInfo?.shoplist?.forEach {
            val imageUri = it.imgUrl.toImageUri()
            val request = ImageRequestBuilder.newBuilderWithSource(imageUri).build()
            Fresco.getImagePipeline()
                    .fetchDecodedImage(request, null)
                    .subscribe(ShopSubscriber(it, this), UiThreadImmediateExecutorService.getInstance())
        }
    }

    /**
     * Skips duplicates so a marker is removed only once.
     */
    private fun addMarker(marker: Marker) {
        if (!markersList.contains(marker))
            markersList.add(marker)
    }

    /**
     * Inflated with no parent because the view is only rendered into a marker icon. A failed image
     * gets a divider-colored placeholder, and the pile's bike count is drawn under it. The Pile
     * tag opens PileDialog on click.
     */
    @SuppressLint("InflateParams")
    private fun drawPileMarker(bitmap: Bitmap?, pile: Pile) {
        val view = layoutInflater.inflate(R.layout.view_park_station_marker, null)
        val image = view.findViewById(R.id.imageView) as RoundedImageView
        val tv = view.findViewById(R.id.tv_bike_number) as TextView

        if (bitmap == null) {
            image.setImageResource(R.color.dividing_line_color)
        } else {
            image.setImageBitmap(bitmap)
        }
        tv.text = "${pile.num}"
        val marker = MarkerOptions()
        marker.icon(BitmapDescriptorFactory.fromView(view))
        marker.position(pile.latLng())
        val addMarker = aMap.addMarker(marker)
        addMarker.`object` = pile
        addMarker(addMarker)
    }

    /**
     * Same rendering as the pile marker, without a count. The Shop tag opens the shop detail on
     * click.
     */
    @SuppressLint("InflateParams")
    private fun drawShopMarker(bitmap: Bitmap?, shop: Shop) {
        val view = layoutInflater.inflate(R.layout.view_shop_marker, null)
        val image = view.findViewById(R.id.imageView) as RoundedImageView

        if (bitmap == null) {
            image.setImageResource(R.color.dividing_line_color)
        } else {
            image.setImageBitmap(bitmap)
        }
        val marker = MarkerOptions()
        marker.icon(BitmapDescriptorFactory.fromView(view))
        marker.position(shop.latLng())
        val addMarker = aMap.addMarker(marker)
        addMarker.`object` = shop
        addMarker(addMarker)
    }

    private fun showPileDialog(pile: Pile) {
        val dialog = PileDialog(pile)
        dialog.show(supportFragmentManager, "pile")
    }

    /**
     * Gates follow-up work on setup. Being logged out, uncertified, or having a deposit status
     * other than 2 keeps the login button visible with its prompt text and skips next. Only a
     * fully set-up user has the button hidden and next run.
     */
    private fun changeTipText(next: () -> Unit) {
        action_login.visibility = View.VISIBLE
        if (!SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
            action_login.text = ""
        } else if (!SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
            action_login.text = ""
        } else if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS) != 2) {
            action_login.text = ""
        } else {
            action_login.visibility = View.GONE
            next()
        }
    }

    /**
     * Starts the marker 100 px above its spot on screen and drops it back with a bounce over 1500
     * ms. The position is linearly blended between the start point and the real spot by the
     * interpolated t, reposting every 16 ms while t is below 1.
     */
    private fun bounceMarker(marker: Marker) {
        //加入一些震荡动画
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj = aMap.projection
        val markerLatLng = marker.position
        val startPoint = proj.toScreenLocation(markerLatLng)
        startPoint.offset(0, -100)
        val startLatLng = proj.fromScreenLocation(startPoint)
        val interpolator = BounceInterpolator()
        val duration = 1500

        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                val lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude
                val lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude
                marker.position = LatLng(lat, lng)

                if (t < 1.0) {
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    /**
     * Turns a fetched pile image into a marker. Fresco guarantees the bitmap only during
     * onNewResultImpl. With the UI-thread executor, runOnUiThread runs the block inline, so the
     * icon is built before the call returns. A null bitmap draws nothing, while a failure draws a
     * placeholder marker.
     */
    private class PileSubscriber(val pile: Pile, val mainActivity: MainActivity)
        : BaseBitmapDataSubscriber() {

        override fun onNewResultImpl(bitmap: Bitmap?) {
            mainActivity.apply {
                runOnUiThread {
                    if (bitmap != null) {
                        drawPileMarker(bitmap, pile)
                    }
                }
            }
        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            Log.e("onFailureImpl", "")
            mainActivity.runOnUiThread { mainActivity.drawPileMarker(null, pile) }
        }
    }

    /**
     * Shop counterpart of PileSubscriber, with the same bitmap lifetime and placeholder behavior.
     */
    private class ShopSubscriber(val shop: Shop, val mainActivity: MainActivity)
        : BaseBitmapDataSubscriber() {

        override fun onNewResultImpl(bitmap: Bitmap?) {
            mainActivity.apply {
                runOnUiThread {
                    if (bitmap != null) {
                        drawShopMarker(bitmap, shop)
                    }
                }
            }

        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            Log.e("onFailureImpl", "")
            mainActivity.runOnUiThread { mainActivity.drawShopMarker(null, shop) }
        }
    }

    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            0 -> {
            }
        }
        return true
    }

    /**
     * Only onMapStable and the location, marker and camera callbacks do anything; the other
     * gesture callbacks are empty.
     */
    private fun setupMapListeners() {
        aMap.apply {
            setAMapGestureListener(object : AMapGestureListener {
                override fun onDown(p0: Float, p1: Float) {}

                override fun onFling(p0: Float, p1: Float) {
                }

                override fun onSingleTap(p0: Float, p1: Float) {}

                override fun onScroll(p0: Float, p1: Float) {
                }

                override fun onLongPress(p0: Float, p1: Float) {
                }

                override fun onDoubleTap(p0: Float, p1: Float) {
                }

                override fun onUp(p0: Float, p1: Float) {
                }

                // Acts only when the zoom crosses 15. Going from 14 to 16 swaps the badges for
                // borders and bikes, and going from 16 to 12 swaps back. Going from 13 to 14 just
                // records 14. An unchanged zoom returns early.
                override fun onMapStable() {
                    if (isRiding) return
                    cameraPosition.zoom.let { zoom ->
                        if (zoom == lastZoom) return
                        if (zoom >= 15 && lastZoom < 15) {
                            removeAllAreaMarkers()
                            drawAreaRange()
                        } else if (zoom < 15 && lastZoom >= 15) {
                            removeAllBikeMarkers()
                            removeAreaRanges()
                            forEachDrawArea {
                                drawAreaMarker(it)
                            }
                        }
                        lastZoom = zoom
                    }
                }
            })

            // The first callback, valid or not, checks for an outstanding ride and the banner.
            // Fixes at 0,0 are ignored.
            setOnMyLocationChangeListener { location ->
                if (isFirst) {
                    isFirst = false
                    refreshRideStatus(showBanner = true)
                }
                if (location != null && location.latitude != 0.0 && location.longitude != 0.0) {
                    LQApplication.lat = location.latitude
                    LQApplication.lng = location.longitude
                    // The first valid fix loads home data there and, after 300 ms, animates to
                    // zoom 15. lastZoom is set to 15 beforehand, so drawData draws borders and
                    // bikes and the next onMapStable sees no crossing.
                    if (isMove) {
                        showLoading()
                        getHomeData(LQApplication.lat, LQApplication.lng)
                        isMove = false
                        //定位移动地图
                        val call = Flowable.just("").delay(300, TimeUnit.MILLISECONDS)
                        call.subscribe { _: String ->
                            lastZoom = 15f
                            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), lastZoom), 1000, null)
                        }
                    }
                    // If the first on-screen marker is untagged and is not the center pin, it is
                    // raised with z-index 2; the pin is then put back on top.
                    val markers = mapScreenMarkers
                    if (markers != null && markers.size > 0) {
                        markers[0].let { m ->
                            if (m.`object` !is Bike && m.`object` !is Shop && m.`object` !is Area && m != mLocMarker) {
                                m.zIndex = 2f
                                m.setToTop()
                            }
                        }
                        mLocMarker?.setToTop()
                    }
                }
            }

            // Shop opens its detail page and returns false, which leaves AMap's default click
            // handling on. Pile opens its dialog. Area jumps to zoom 15 at its center, which
            // triggers the zoom-crossing redraw if the zoom was below 15. Every other case
            // consumes the click.
            setOnMarkerClickListener { marker ->
                val any = marker.`object`
                if (any != null) {
                    when (any) {
                        is Shop -> {
                            startActivity<NearbyDetailActivity>(
                                    "id" to any.id
                            )
                            return@setOnMarkerClickListener false
                        }
                        is Pile -> showPileDialog(any)
                        is Area -> {
                            moveCamera(CameraUpdateFactory.newLatLngZoom(any.center, 15f))
                        }
                    }
                }
                true
            }

            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition?) {
                    if (!isRiding) {
                        drawLocMarker()
                    }
                }

                // Skipped in riding limit mode. The first finished move only seeds lastCenter.
                // After that, a fetch happens once the center is 500 m or more from lastCenter:
                // two 300 m pans in the same direction give 600 m, which triggers the fetch and
                // resets lastCenter.
                override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                    if (!(isRiding && isLimit) && cameraPosition != null) {
                        if (lastCenter == null) lastCenter = cameraPosition
                        if (AMapUtils.calculateLineDistance(lastCenter!!.target, cameraPosition.target) >= 500) {
                            lastCenter = cameraPosition
                            getHomeData(cameraPosition.target.latitude, cameraPosition.target.longitude)
                        }
                    }
                }
            })
        }

    }

    /**
     * Refreshes the unread badge. For fully set-up users, it also restores the ad image from
     * showAd and reloads booking info. A login state that differs from the onPause snapshot
     * triggers refreshHome, but only after the first location callback.
     */
    override fun onResume() {
        super.onResume()

        mMapView.onResume()
        getUnReadStatus()
        changeTipText {
            if (isRiding) {
                imageView.visibility = View.GONE
            } else if (showAd == 1) {
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
            }
            getBookingInfo()
        }
        val isLogin = SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)
        if (this.isLogin != isLogin && !isFirst) {
            this.isLogin = isLogin
            refreshHome()
        }
    }

    /**
     * Acts only during a ride. A null or empty message falls back to the default text. The dialog
     * is added to the last activity in the application's list, so it appears over whichever screen
     * is on top.
     */
    private fun showLockedDialog(s: String?) {
        val lqApplication = applicationContext
        if (lqApplication is LQApplication && isRiding) {
            val message = if (s.isNullOrEmpty()) "锁已经关闭了！" else s ?: "锁已经关闭了！"
            val dialog = MessageDialog(message)
            val bundle = Bundle()
            bundle.putString("left", "")
            dialog.arguments = bundle
            val size = lqApplication.activityList.size
            if (size > 0 && lqApplication.activityList[size - 1] is FragmentActivity) {
                val topActivity = lqApplication.activityList[size - 1] as BaseActivity
                // The push can arrive while the app is in the background
                topActivity.supportFragmentManager.beginTransaction().add(dialog, "").commitAllowingStateLoss()
                dialog.setOnSureClickListener {
                    dialog.dismiss()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Snapshot compared in onResume to catch login changes made while this screen was hidden.
        isLogin = SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)
        mMapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map view and location client and unregisters the receiver. Exceptions are
        // printed, not thrown.
        try {
            mMapView.onDestroy()
            amapLocationClient.onDestroy()
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // The map view needs its own state saved alongside the activity's.
        mMapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun isRegisterCloseBroadReceiver(): Boolean = false

    /**
     * The refresh action reloads home only when no ride is shown.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.action == AppConstants.Actions.lockedAction) {
                    val msg = intent.getStringExtra("msg") ?: ""
                    showLockedDialog(msg)
                } else if (intent.action == AppConstants.Actions.refreshAction) {
                    if (!isRiding) {
                        reloadHome()
                    }
                } else if (Receivers.ACTION_TOKEN_INVALID == intent.action && !LQApplication.isLoggedIn()) {
                    LQApplication.setLoggedIn(true)
                    dismissDialog()
                    SPUtils.instance()
                            .remove(AppConstants.SpKeys.USER_ID)
                            .remove(AppConstants.SpKeys.nameKey())
                            .remove(AppConstants.SpKeys.avatarKey())
                            .remove(AppConstants.SpKeys.PHONE)
                            .remove(AppConstants.SpKeys.TOKEN)
                            .remove(AppConstants.SpKeys.DEPOSIT_STATUS)
                            .remove(AppConstants.SpKeys.CERTIFICATION_STATUS)
                            .remove(AppConstants.SpKeys.IS_CERTIFIED)
                            .remove(AppConstants.SpKeys.IS_LOGIN)
                            .commit()
                    startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on the result code first. finishRide is matched as a result code, so any
        // child returning it triggers the ride-end path whatever the request code was.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                AppConstants.RequestCodes.LOGIN -> {
                    refreshHome()
                }
                40 -> {
                    changeFragment(1) {}
                }
            }
            AppConstants.RequestCodes.finishRide -> {
                // The ride is over: leave riding mode and redraw the home map
                refresh()
                onFinishRide()
            }
        }
    }
}
