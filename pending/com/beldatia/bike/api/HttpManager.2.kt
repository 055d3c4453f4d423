package com.beldatia.bike.api

import android.content.Context
import android.text.TextUtils
import cn.sinata.xldutils_kotlin.b
import io.reactivex.Flowable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

@Suppress("DEPRECATION")
object HttpManager {
    const val PAGE_SIZE = 20
    //加解密开关
    const val decodeDes = false

    fun uploadFile(context: Context, file: File): Flowable<String> = file.run {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), this)
        MultipartBody.Part.createFormData("images", name, body).run {
            RetrofitClient.instance.create(BikeApi::class.java).uploadFile(this)
        }.flatMap { Flowable.just(it.toString()) }
    }.b()

    /*登录注册*/
    fun getBanner() = RetrofitClient.instance.create(BikeApi::class.java).getBanner().b()
    fun getHomeAd() = RetrofitClient.instance.create(BikeApi::class.java).getHomeAd().b()
    fun login(phone: String, code: String) = RetrofitClient.instance.create(BikeApi::class.java).login(phone, code).b()
    fun getUserInfo(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getUserInfo(id).b()
    fun bindPhone(phone: String?, code: String?, id: String?) = RetrofitClient.instance.create(BikeApi::class.java).bindPhone(phone, code, id).b()
    fun sendSms(phone: String, type: Int) = RetrofitClient.instance.create(BikeApi::class.java).sendSms(phone, type).b()
    fun chinaCertification(name: String, idCard: String, id: String) = RetrofitClient.instance.create(BikeApi::class.java).chinaCertification(name, idCard, id).b()
    fun certification(name: String, cardNum: String, id: String, nationality: String, holdNatFacePhotoUrl: String, holdNatPhotoUrl: String) = RetrofitClient.instance.create(BikeApi::class.java).certification(name, cardNum, id, nationality, holdNatFacePhotoUrl, holdNatPhotoUrl).b()

    /*首页*/
    fun getHome(lat: Double, lng: Double) = RetrofitClient.instance.create(BikeApi::class.java).getHome(lat, lng).b()

    /*联盟*/
    fun getRelatedActiveList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getRelatedActiveList(id, page).b()
    fun getActiveList(id: String?, type: String?, page: Int, userId: String? = null) = RetrofitClient.instance.create(BikeApi::class.java).getActiveList(id, type, userId, page).b()
    fun getBothActiveList(id: String?, page: Int, userId: String? = null) = RetrofitClient.instance.create(BikeApi::class.java).getBothActiveList(id, userId, page).b()
    fun getJoinedActiveList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getJoinedActiveList(id, page).b()
    fun weChatLogin(openId: String?) = RetrofitClient.instance.create(BikeApi::class.java).weChatLogin(openId).b()
    fun updateUserInfo(id: String?, sex: Int? = null, nickName: String? = null, headImage: String? = null) = RetrofitClient.instance.create(BikeApi::class.java).updateUserInfo(id, sex, nickName, headImage).b()
    // an empty userId is sent as null
    fun getActiveDetail(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getActiveDetail(id, if (TextUtils.isEmpty(userId)) null else userId).b()
    fun getEnrollList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getEnrollList(id, page).b()
    fun getActivityCommentList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getActivityCommentList(id, page).b()
    fun getMyBookingOrderList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getMyBookingOrderList(id, page).b()
    fun getMyBookingCodeList(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getMyBookingCodeList(id).b()
    fun getMyBookingDetail(id: String?, lat: Double?, lng: Double?) = RetrofitClient.instance.create(BikeApi::class.java).getMyBookingDetail(id, lat, lng).b()
    fun deleteMyBooking(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteMyBooking(id).b()
    fun cancelMyBooking(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).cancelMyBooking(id).b()

    /*信车*/
    fun getShopClassifyList() = RetrofitClient.instance.create(BikeApi::class.java).getShopClassifyList().b()
    fun getShopList(classifyId: String, lat: Double, lon: Double, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getShopList(classifyId, lat, lon, page).b()
    fun getShopDetail(id: String) = RetrofitClient.instance.create(BikeApi::class.java).getShopDetail(id).b()

    /*个人*/
    fun getRankList(page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getRankList(page).b()

    fun getCommentList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getCommentList(id, page).b()

    fun getMyRedPacket(id: String) = RetrofitClient.instance.create(BikeApi::class.java).getMyRedPacket(id).b()

    fun getMyRedPacketInfo(id: String?, type: Int, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getMyRedPacketInfo(id, type, page).b()
    fun getUnReadStatus(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getUnReadStatus(userId).b()

    fun getIntegralInfo(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getIntegralInfo(id, page).b()
    fun feedBack(id: String?, content: String, imgUrls: String?) = RetrofitClient.instance.create(BikeApi::class.java).feedBack(id, content, imgUrls).b()
    fun myCredit(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).myCredit(id).b()
    fun myCreditHistory(id: String?, type: Int?, pageNum: Int) = RetrofitClient.instance.create(BikeApi::class.java).myCreditHistory(id, type, pageNum).b()
    fun addActivity(userId: String, title: String, imgUrl: String, startTimes: String, endTimes: String, startPileId: String,
                    endPileId: String, enrollment: String, place: String, butlerPhone: String, detailContent: String, imgUrlList: String) =
            RetrofitClient.instance.create(BikeApi::class.java).addActivity(userId, title, imgUrl, startTimes, endTimes, startPileId,
                    endPileId, enrollment, place, butlerPhone, detailContent, imgUrlList).b()//添加活动
    fun getPileList() = RetrofitClient.instance.create(BikeApi::class.java).getPileList().b()
    fun getBookingActiveDetail(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookingActiveDetail(id).b()
    fun getBookingInfo(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookingInfo(userId).b()
    fun commentActivity(userId: String?, id: String?, content: String) = RetrofitClient.instance.create(BikeApi::class.java).commentActivity(userId, id, content).b()
    fun getNoticeList(userId: String?, type: Int, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getNoticeList(userId, type, page).b()
    fun bikeBrokeDown(userId: String?, num: String, problem: String, img: String?, remark: String?) = RetrofitClient.instance.create(BikeApi::class.java).bikeBrokeDown(userId, num, problem, img, remark).b()
    fun bikeUnableOpenLock(userId: String?, num: String, problem: String) = RetrofitClient.instance.create(BikeApi::class.java).bikeUnableOpenLock(userId, num, problem).b()
    fun bikeParkedChaos(userId: String?, num: String, img: String, content: String) = RetrofitClient.instance.create(BikeApi::class.java).bikeParkedChaos(userId, num, img, content).b()
    fun myRescueList(userId: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).myRescueList(userId, page).b()
    fun openLock(number: String?) = RetrofitClient.instance.create(BikeApi::class.java).openLock(number).b()
    fun getRescues(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getRescues(id).b()
    fun bikeUnFinishedLocked(id: String?, number: String?, img: String?, content: String?, orderId: String?, type: Int) = RetrofitClient.instance.create(BikeApi::class.java).bikeUnFinishedLocked(id, number, img, content, orderId, type).b()
    fun replaceBikeCode(number: String?, id: String?) = RetrofitClient.instance.create(BikeApi::class.java).replaceBikeCode(number, id).b()
    fun getReplaceCount(id: String?, type: Int) = RetrofitClient.instance.create(BikeApi::class.java).getReplaceCount(id, type).b()
    fun pauseRide(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).pauseRide(id).b()
    fun restartRide(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).restartRide(id).b()
    fun getParkStation(lat: Double?, lng: Double?) = RetrofitClient.instance.create(BikeApi::class.java).getParkStation(lat, lng).b()
    fun replaceBike(id: String?, type: Int?) = RetrofitClient.instance.create(BikeApi::class.java).replaceBike(id, type).b()
    fun getMyTrips(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getMyTrips(id, page).b()
    fun getTripDetail(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getTripDetail(id).b()
    fun getInviteInfo(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getInviteInfo(userId).b()
    fun getBookingBikeInfo(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookingBikeInfo(id, userId).b()
    fun confirmBookCode(id: String?, marknum: String?, carnum: String?) = RetrofitClient.instance.create(BikeApi::class.java).confirmBookCode(id, marknum, carnum).b()
    fun chooseBillRule(id: String?, billId: String?) = RetrofitClient.instance.create(BikeApi::class.java).chooseBillRule(id, billId).b()
    fun createBookingBikeOrder(id: String?, userId: String?, carNum: Int?, redMoney: Double?, price: Double?) = RetrofitClient.instance.create(BikeApi::class.java).createBookingBikeOrder(id, userId, carNum, redMoney, price).b()
    fun createBookingActiveOrder(id: String?, userId: String?, redMoney: Double?, price: Double?) = RetrofitClient.instance.create(BikeApi::class.java).createBookingActiveOrder(id, userId, redMoney, price).b()
    fun cancelBookActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).cancelBookActive(id).b()
    fun deleteActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteActive(id).b()
    fun deleteBookActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteBookActive(id).b()
    fun getBookActivePayInfo(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookActivePayInfo(id, userId).b()
    fun cancelActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).cancelActive(id).b()
    fun getInviteMoney(userId: String?, invite: String) = RetrofitClient.instance.create(BikeApi::class.java).getInviteMoney(userId, invite).b()
    fun getPayInfo(userId: String?, type: Int, redMoney: Double, orderNum: String?, price: Double, orderType: Int) = RetrofitClient.instance.create(BikeApi::class.java).getPayInfo(userId, type, redMoney, orderNum, price, orderType).b()
    fun createRescueOrder(userId: String?, id: String?, redMoney: Double, price: Double, address: String) = RetrofitClient.instance.create(BikeApi::class.java).createRescueOrder(id, userId, redMoney, price, address).b()
    fun backDepositMoney(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).backDepositMoney(userId).b()
    fun getDepositMoney() = RetrofitClient.instance.create(BikeApi::class.java).getDepositMoney().b()
    fun getExceptionRide(userId: String?, lat: Double, lng: Double) = RetrofitClient.instance.create(BikeApi::class.java).getExceptionRide(userId, lat, lng).b()
    fun uploadLocation(orderId: String?, lat: Double, lng: Double, type: Int? = null) = RetrofitClient.instance.create(BikeApi::class.java).uploadLocation(orderId, lat, lng, type).b()
    fun stopTrip(orderId: String?, type: Int? = null, lat: Double?, lng: Double?) = RetrofitClient.instance.create(BikeApi::class.java).stopTrip(orderId, type, lat, lng).b()
    fun unlockBike(id: String?, number: String?) = RetrofitClient.instance.create(BikeApi::class.java).unlockBike(id, number).b()
    fun stopTripForce(orderId: String?, type: Int?) = RetrofitClient.instance.create(BikeApi::class.java).stopTripForce(orderId, type).b()
    fun activeRedPay(id: String?, userId: String?, redMoney: Double?, orderNum: String?) = RetrofitClient.instance.create(BikeApi::class.java).activeRedPay(id, userId, redMoney, orderNum).b()
    fun getRedPacketList(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getRedPacketList(id, userId).b()
    fun redMoneyPay(orderId: String?, redMoney: Double?) = RetrofitClient.instance.create(BikeApi::class.java).redMoneyPay(orderId, redMoney).b()
    fun getRedMoney(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getRedMoney(id, userId).b()
    fun addUserComment(userId: String?, ratedId: String?, content: String?) = RetrofitClient.instance.create(BikeApi::class.java).addUserComment(userId, ratedId, content).b()
    fun deleteTripOrder(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteTripOrder(id).b()
    fun openLimitBike(userId: String?, number: String?) = RetrofitClient.instance.create(BikeApi::class.java).openLimitBike(userId, number).b()
    fun getBindPhoneState(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBindPhoneState(userId).b()
    fun bindWeChat(userId: String?, openId: String, name: String, headUrl: String) = RetrofitClient.instance.create(BikeApi::class.java).bindWeChat(userId, openId, name, headUrl).b()
    fun updatePhone(userId: String?, phone: String?, oldPhone: String?, code: String?) = RetrofitClient.instance.create(BikeApi::class.java).updatePhone(userId, phone, oldPhone, code).b()
    fun bikeRing(number: String?) = RetrofitClient.instance.create(BikeApi::class.java).bikeRing(number).b()
    fun autoLogins(nickName: String?, openId: String?, headImg: String?, code: String?, phone: String?) = RetrofitClient.instance.create(BikeApi::class.java).autoLogins(nickName, openId, headImg, code, phone).b()
    fun unBindWeChat(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).unBindWeChat(userId).b()
    fun getLoadPage() = RetrofitClient.instance.create(BikeApi::class.java).getLoadPage().b()

    fun getVIPClub(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getVIPClub(id).b()
    fun getInviteList(userId: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getInviteList(userId, page).b()
    fun deleteRescue(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteRescue(id).b()
}
