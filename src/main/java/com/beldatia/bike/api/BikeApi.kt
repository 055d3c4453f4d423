package com.beldatia.bike.api

import cn.sinata.xldutils_kotlin.data.ResultData
import com.beldatia.bike.model.*
import com.google.gson.JsonObject
import io.reactivex.Flowable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 服务器接口，参数以表单提交，返回统一的 ResultData 结构（启动页除外）
 */
interface BikeApi {

    /**
     * 上传图片，表单项名为 images，data 中 imgUrl 为图片地址
     */
    @Multipart
    @POST(ApiEndpoints.UPLOAD_FILE)
    fun uploadFile(@Part part: MultipartBody.Part): Flowable<ResultData<JsonObject>>

    @POST(ApiEndpoints.GET_BANNER)
    fun getBanner(): Flowable<ResultData<ArrayList<JsonObject>>>

    @POST(ApiEndpoints.GET_ADVERT_LIST)
    fun getHomeAd(): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.LOGIN)
    fun login(@Field("phone") phone: String, @Field("code") code: String): Flowable<ResultData<UserInfo>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_USER_INFO)
    fun getUserInfo(@Field("id") id: String?): Flowable<ResultData<UserInfo>>

    @FormUrlEncoded
    @POST(ApiEndpoints.BINDING)
    fun bindPhone(@Field("phone") phone: String?, @Field("code") code: String?, @Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.SEND_SMS)
    fun sendSms(@Field("phone") phone: String, @Field("type") type: Int): Flowable<ResultData<String>>

    @FormUrlEncoded
    @POST(ApiEndpoints.REAL_NAME)
    fun chinaCertification(@Field("name") name: String, @Field("idCard") idCard: String, @Field("id") id: String): Flowable<ResultData<UserInfo>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CERTIFICATE)
    fun certification(@Field("name") name: String, @Field("cardNum") cardNum: String, @Field("id") id: String, @Field("nationality") nationality: String, @Field("holdNatFacePhotoUrl") holdNatFacePhotoUrl: String, @Field("holdNatPhotoUrl") holdNatPhotoUrl: String): Flowable<ResultData<UserInfo>>

    @FormUrlEncoded
    @POST(ApiEndpoints.FIRST_PAGE)
    fun getHome(@Field("lat") lat: Double, @Field("lng") lng: Double): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.HOMEPAGE_ACTIVITY_LIST)
    fun getRelatedActiveList(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<Active>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.USER_ACTIVITY_LIST)
    fun getActiveList(@Field("id") id: String?, @Field("type") type: String?, @Field("userId") userId: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<Active>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.JOIN_TWO_ACTIVITY_LIST)
    fun getBothActiveList(@Field("id") id: String?, @Field("userId") userId: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<Active>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.MY_ACTIVITY_LIST)
    fun getJoinedActiveList(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<Active>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.WX_IS_REGIST)
    fun weChatLogin(@Field("openId") openId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.UPDATE_USER_INFO)
    fun updateUserInfo(@Field("id") id: String?, @Field("sex") sex: Int?, @Field("nickName") nickName: String?, @Field("headImage") headImage: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ACTIVITY_DETAIL)
    fun getActiveDetail(@Field("id") id: String?, @Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ENROLL_LIST)
    fun getEnrollList(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.COMMENT_ACTIVITY_LIST)
    fun getActivityCommentList(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<Comment>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.MARK_ORDER_LIST)
    fun getMyBookingOrderList(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<BookingOrder>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.MARK_NUM)
    fun getMyBookingCodeList(@Field("id") id: String?): Flowable<ResultData<ArrayList<BookingCode>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.MARK_ORDER_INFO)
    fun getMyBookingDetail(@Field("id") id: String?, @Field("lat") lat: Double?, @Field("lng") lng: Double?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.DELETE_MARK)
    fun deleteMyBooking(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CANCEL_MARK)
    fun cancelMyBooking(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @POST(ApiEndpoints.GET_SHOP_CLASSIFY_LIST)
    fun getShopClassifyList(): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_SHOP_LIST)
    fun getShopList(@Field("classifyId") classifyId: String, @Field("lat") lat: Double, @Field("lon") lon: Double, @Field("page") page: Int): Flowable<ResultData<ArrayList<Shop>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_SHOP_DETAIL)
    fun getShopDetail(@Field("id") id: String): Flowable<ResultData<Shop>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_RANK_LIST)
    fun getRankList(@Field("page") page: Int): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_COMMENT_LIST)
    fun getCommentList(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<Comment>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.MY_RED_LIST)
    fun getMyRedPacket(@Field("id") id: String): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.RED_INFO)
    fun getMyRedPacketInfo(@Field("id") id: String?, @Field("type") type: Int, @Field("page") page: Int): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.USER_MESSAGE_IS_READ)
    fun getUnReadStatus(@Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.INTEGRAL_INFO)
    fun getIntegralInfo(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ADD_FEED_BACK)
    fun feedBack(@Field("id") id: String?, @Field("content") content: String, @Field("imgUrls") imgUrls: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.MY_CREDIT)
    fun myCredit(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CREDIT_RECORD)
    fun myCreditHistory(@Field("id") id: String?, @Field("type") type: Int?, @Field("pageNum") pageNum: Int): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ADD_ACTIVITY)
    fun addActivity(@Field("userId") userId: String, @Field("title") title: String, @Field("imgUrl") imgUrl: String, @Field("startTimes") startTimes: String, @Field("endTimes") endTimes: String, @Field("startPileId") startPileId: String, @Field("endPileId") endPileId: String, @Field("enrollment") enrollment: String, @Field("place") place: String, @Field("butlerPhone") butlerPhone: String, @Field("detailContent") detailContent: String, @Field("imgUrlList") imgUrlList: String): Flowable<ResultData<JsonObject>>

    @POST(ApiEndpoints.PILE_LIST)
    fun getPileList(): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.USER_ACTIVITY_DETAIL)
    fun getBookingActiveDetail(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_MARK_INFO)
    fun getBookingInfo(@Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.COMMENT_ACTIVITY)
    fun commentActivity(@Field("userId") userId: String?, @Field("id") id: String?, @Field("content") content: String): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.NOTICE_LIST)
    fun getNoticeList(@Field("userId") userId: String?, @Field("type") type: Int, @Field("page") page: Int): Flowable<ResultData<ArrayList<Notice>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.FAULT)
    fun bikeBrokeDown(@Field("userId") userId: String?, @Field("num") num: String, @Field("problem") problem: String, @Field("img") img: String?, @Field("remark") remark: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CANNOT_ABNORMAL)
    fun bikeUnableOpenLock(@Field("userId") userId: String?, @Field("num") num: String, @Field("problem") problem: String): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.STOP_EXCEPTION)
    fun bikeParkedChaos(@Field("userId") userId: String?, @Field("num") num: String, @Field("img") img: String, @Field("content") content: String): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.RESCUE_LIST)
    fun myRescueList(@Field("userId") userId: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<Rescue>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.LOCK_TEST)
    fun openLock(@Field("number") number: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.RESCUE)
    fun getRescues(@Field("id") id: String?): Flowable<ResultData<RideRescue>>

    @FormUrlEncoded
    @POST(ApiEndpoints.SHUT)
    fun bikeUnFinishedLocked(@Field("id") id: String?, @Field("number") number: String?, @Field("img") img: String?, @Field("content") content: String?, @Field("orderId") orderId: String?, @Field("type") type: Int): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.REPLACEMENT)
    fun replaceBikeCode(@Field("number") number: String?, @Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.REPLACE_NUM)
    fun getReplaceCount(@Field("id") id: String?, @Field("type") type: Int): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.STOP_TRAVEL)
    fun pauseRide(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GOON_TRAVEL)
    fun restartRide(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.MARKFLOW_STOP_LIST)
    fun getParkStation(@Field("lat") lat: Double?, @Field("lng") lng: Double?): Flowable<ResultData<ArrayList<ParkStation>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.REPLACE_CAR)
    fun replaceBike(@Field("id") id: String?, @Field("type") type: Int?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.SCHEDULE_LIST)
    fun getMyTrips(@Field("id") id: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.SCHEDULE_DETAIL)
    fun getTripDetail(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.RECOMMEND)
    fun getInviteInfo(@Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.PAY_PAGE_INFO)
    fun getBookingBikeInfo(@Field("id") id: String?, @Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CONFIRM_NUM)
    fun confirmBookCode(@Field("id") id: String?, @Field("marknum") marknum: String?, @Field("carnum") carnum: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.XZ_BILLING)
    fun chooseBillRule(@Field("id") id: String?, @Field("billId") billId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CREATE_ORDER)
    fun createBookingBikeOrder(@Field("id") id: String?, @Field("userId") userId: String?, @Field("carNum") carNum: Int?, @Field("redMoney") redMoney: Double?, @Field("price") price: Double?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CREATE_ACTIVITY_ORDER)
    fun createBookingActiveOrder(@Field("id") id: String?, @Field("userId") userId: String?, @Field("redMoney") redMoney: Double?, @Field("price") price: Double?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CANCEL_ENROLL)
    fun cancelBookActive(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.DELETE_ACTIVITY)
    fun deleteActive(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.DELETE_ENROLL_RECORD)
    fun deleteBookActive(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ACTIVITY_PAY_PAGE_INFO)
    fun getBookActivePayInfo(@Field("id") id: String?, @Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CANCEL_PUBLICATION)
    fun cancelActive(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.IMMEDIATE)
    fun getInviteMoney(@Field("userId") userId: String?, @Field("invite") invite: String): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.PAY_INFO)
    fun getPayInfo(@Field("userId") userId: String?, @Field("type") type: Int, @Field("redMoney") redMoney: Double, @Field("orderNum") orderNum: String?, @Field("price") price: Double, @Field("orderType") orderType: Int): Flowable<ResultData<PayInfo>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CREATE_RESCUE_ORDER)
    fun createRescueOrder(@Field("id") id: String?, @Field("userId") userId: String?, @Field("redMoney") redMoney: Double, @Field("price") price: Double, @Field("address") address: String): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.RETREAT_DEPOSIT)
    fun backDepositMoney(@Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @POST(ApiEndpoints.GET_DEPOSIT)
    fun getDepositMoney(): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_EXCEPTION)
    fun getExceptionRide(@Field("userId") userId: String?, @Field("lat") lat: Double, @Field("lng") lng: Double): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.UPLOAD_CAR_POSITION)
    fun uploadLocation(@Field("orderId") orderId: String?, @Field("lat") lat: Double, @Field("lng") lng: Double, @Field("type") type: Int?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.LOCK_STOP_TRAVEL)
    fun stopTrip(@Field("orderId") orderId: String?, @Field("type") type: Int?, @Field("lat") lat: Double?, @Field("lng") lng: Double?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.BEGIN_LOCK)
    fun unlockBike(@Field("id") id: String?, @Field("number") number: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.STOP_TRAVEL_FORCE)
    fun stopTripForce(@Field("orderId") orderId: String?, @Field("type") type: Int?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ACTIVITY_RED_MONEY_PAY)
    fun activeRedPay(@Field("id") id: String?, @Field("userId") userId: String?, @Field("redMoney") redMoney: Double?, @Field("orderNum") orderNum: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.RED_MONEY_LIST)
    fun getRedPacketList(@Field("id") id: String?, @Field("userId") userId: String?): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.LOCK_RED_MONEY_PAY)
    fun redMoneyPay(@Field("orderId") orderId: String?, @Field("redMoney") redMoney: Double?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_RED_MONEY)
    fun getRedMoney(@Field("id") id: String?, @Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ADD_USER_COMMENT)
    fun addUserComment(@Field("userId") userId: String?, @Field("ratedId") ratedId: String?, @Field("content") content: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.DELETE_SCHEDULE)
    fun deleteTripOrder(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.BEGIN_LOCK_XIAN)
    fun openLimitBike(@Field("userId") userId: String?, @Field("number") number: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.GET_IS_PHONE)
    fun getBindPhoneState(@Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.PHONE_BIND_WX)
    fun bindWeChat(@Field("userId") userId: String?, @Field("openId") openId: String, @Field("name") name: String, @Field("headUrl") headUrl: String): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.UP_PHONE)
    fun updatePhone(@Field("userId") userId: String?, @Field("phone") phone: String?, @Field("oldPhone") oldPhone: String?, @Field("code") code: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.ROAR)
    fun bikeRing(@Field("number") number: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.AUTH_LOGINS)
    fun autoLogins(@Field("nickName") nickName: String?, @Field("openId") openId: String?, @Field("headImg") headImg: String?, @Field("code") code: String?, @Field("phone") phone: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.PHONE_UNBIND_WX)
    fun unBindWeChat(@Field("userId") userId: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.CLUB_VIP)
    fun getVIPClub(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(ApiEndpoints.INVITE_LIST)
    fun getInviteList(@Field("userId") userId: String?, @Field("page") page: Int): Flowable<ResultData<ArrayList<JsonObject>>>

    @FormUrlEncoded
    @POST(ApiEndpoints.DELETE_RESCUE)
    fun deleteRescue(@Field("id") id: String?): Flowable<ResultData<JsonObject>>

    /**
     * 启动页图片，直接返回 {code, data{imgUrl}}
     */
    @POST(ApiEndpoints.LOAD_PAGE)
    fun getLoadPage(): Flowable<JsonObject>
}
