/*
 * Turns app-level requests into calls on the BikeApi Retrofit interface and returns each resulting
 * stream after ioToMain(). Every method gets a fresh BikeApi from RetrofitClient.instance and
 * caches nothing. The object holds no state besides two constants, so its methods can be called in
 * any order. Most methods only forward their arguments; a few reorder them, default optional ones
 * to null, or turn an empty id into null. uploadFile is the only method that reshapes the reply:
 * UploadResultMapper turns the upload response into a single image URL or an ApiException.
 */
package com.beldatia.bike.api

import android.content.Context
import android.text.TextUtils
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.ioToMain
import cn.sinata.xldutils_kotlin.rxutils.ApiException
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.reactivestreams.Publisher
import java.io.File
import java.util.concurrent.Callable

/**
 * Covers the whole object, so no deprecation warning from any call inside it is reported.
 */
@Suppress("DEPRECATION")
object HttpManager {
    /**
     * Page size kept as a constant; the paged methods below send only a page number, so they do
     * not pass this value on.
     */
    const val PAGE_SIZE = 20
    //加解密开关
    const val decodeDes = false

    /**
     * Uploads one file and emits the URL the server returns for it. The file becomes a
     * multipart/form-data body, BikeApi.uploadFile sends it, and flatMap hands the raw ResultData
     * to UploadResultMapper, which emits the URL or fails. ioToMain() is applied last, to the
     * already mapped stream.
     */
    fun uploadFile(context: Context, file: File): Flowable<String> = file.run {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), this)
        // The part is sent under the form field "images" and carries the file's own name along
        // with its contents.
        MultipartBody.Part.createFormData("images", name, body).run {
            // A new BikeApi proxy is created here, as in every other method of this object.
            RetrofitClient.instance.create(BikeApi::class.java).uploadFile(this)
        }.flatMap(UploadResultMapper)
    }.ioToMain()

    /*登录注册*/
    fun getBanner() = RetrofitClient.instance.create(BikeApi::class.java).getBanner().ioToMain()
    fun getHomeAd() = RetrofitClient.instance.create(BikeApi::class.java).getHomeAd().ioToMain()
    /**
     * phone and code are non-null here, unlike the nullable ids most other methods accept.
     */
    fun login(phone: String, code: String) = RetrofitClient.instance.create(BikeApi::class.java).login(phone, code).ioToMain()
    /**
     * id is nullable and forwarded as given.
     */
    fun getUserInfo(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getUserInfo(id).ioToMain()
    fun bindPhone(phone: String?, code: String?, id: String?) = RetrofitClient.instance.create(BikeApi::class.java).bindPhone(phone, code, id).ioToMain()
    fun sendSms(phone: String, type: Int) = RetrofitClient.instance.create(BikeApi::class.java).sendSms(phone, type).ioToMain()
    fun chinaCertification(name: String, idCard: String, id: String) = RetrofitClient.instance.create(BikeApi::class.java).chinaCertification(name, idCard, id).ioToMain()
    fun certification(name: String, cardNum: String, id: String, nationality: String, holdNatFacePhotoUrl: String, holdNatPhotoUrl: String) = RetrofitClient.instance.create(BikeApi::class.java).certification(name, cardNum, id, nationality, holdNatFacePhotoUrl, holdNatPhotoUrl).ioToMain()

    /*首页*/
    fun getHome(lat: Double, lng: Double) = RetrofitClient.instance.create(BikeApi::class.java).getHome(lat, lng).ioToMain()

    /*联盟*/
    fun getRelatedActiveList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getRelatedActiveList(id, page).ioToMain()
    /**
     * Parameters are declared as (id, type, page, userId) but passed to BikeApi as (id, type,
     * userId, page). userId defaults to null, so callers without a user can leave it out.
     */
    fun getActiveList(id: String?, type: String?, page: Int, userId: String? = null) = RetrofitClient.instance.create(BikeApi::class.java).getActiveList(id, type, userId, page).ioToMain()
    /**
     * Same reordering as getActiveList: page moves after userId in the BikeApi call, and userId
     * defaults to null.
     */
    fun getBothActiveList(id: String?, page: Int, userId: String? = null) = RetrofitClient.instance.create(BikeApi::class.java).getBothActiveList(id, userId, page).ioToMain()
    fun getJoinedActiveList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getJoinedActiveList(id, page).ioToMain()
    fun weChatLogin(openId: String?) = RetrofitClient.instance.create(BikeApi::class.java).weChatLogin(openId).ioToMain()
    /**
     * Each profile field defaults to null, so a caller changes one field by naming it, as in
     * updateUserInfo(userId, nickName = name), and every field it leaves out is passed as null.
     */
    fun updateUserInfo(id: String?, sex: Int? = null, nickName: String? = null, headImage: String? = null) = RetrofitClient.instance.create(BikeApi::class.java).updateUserInfo(id, sex, nickName, headImage).ioToMain()
    // an empty userId is sent as null
    fun getActiveDetail(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getActiveDetail(id, if (TextUtils.isEmpty(userId)) null else userId).ioToMain()
    fun getEnrollList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getEnrollList(id, page).ioToMain()
    fun getActivityCommentList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getActivityCommentList(id, page).ioToMain()
    fun getMyBookingOrderList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getMyBookingOrderList(id, page).ioToMain()
    fun getMyBookingCodeList(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getMyBookingCodeList(id).ioToMain()
    /**
     * lat and lng are nullable and forwarded as given, null included.
     */
    fun getMyBookingDetail(id: String?, lat: Double?, lng: Double?) = RetrofitClient.instance.create(BikeApi::class.java).getMyBookingDetail(id, lat, lng).ioToMain()
    fun deleteMyBooking(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteMyBooking(id).ioToMain()
    fun cancelMyBooking(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).cancelMyBooking(id).ioToMain()

    /*信车*/
    fun getShopClassifyList() = RetrofitClient.instance.create(BikeApi::class.java).getShopClassifyList().ioToMain()
    fun getShopList(classifyId: String, lat: Double, lon: Double, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getShopList(classifyId, lat, lon, page).ioToMain()
    fun getShopDetail(id: String) = RetrofitClient.instance.create(BikeApi::class.java).getShopDetail(id).ioToMain()

    /*个人*/
    fun getRankList(page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getRankList(page).ioToMain()

    fun getCommentList(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getCommentList(id, page).ioToMain()

    /**
     * Takes a non-null id, whereas getMyRedPacketInfo below accepts null and also takes type and
     * page.
     */
    fun getMyRedPacket(id: String) = RetrofitClient.instance.create(BikeApi::class.java).getMyRedPacket(id).ioToMain()

    fun getMyRedPacketInfo(id: String?, type: Int, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getMyRedPacketInfo(id, type, page).ioToMain()
    fun getUnReadStatus(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getUnReadStatus(userId).ioToMain()

    fun getIntegralInfo(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getIntegralInfo(id, page).ioToMain()
    fun feedBack(id: String?, content: String, imgUrls: String?) = RetrofitClient.instance.create(BikeApi::class.java).feedBack(id, content, imgUrls).ioToMain()
    fun myCredit(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).myCredit(id).ioToMain()
    /**
     * type may be null; pageNum takes the place that page has in the other paged calls.
     */
    fun myCreditHistory(id: String?, type: Int?, pageNum: Int) = RetrofitClient.instance.create(BikeApi::class.java).myCreditHistory(id, type, pageNum).ioToMain()
    /**
     * Twelve String arguments are forwarded in the same order. Because they all share one type,
     * the compiler does not catch two of them swapped at the call site, so named arguments are the
     * safer way to call this.
     */
    fun addActivity(userId: String, title: String, imgUrl: String, startTimes: String, endTimes: String, startPileId: String,
                    endPileId: String, enrollment: String, place: String, butlerPhone: String, detailContent: String, imgUrlList: String) =
            RetrofitClient.instance.create(BikeApi::class.java).addActivity(userId, title, imgUrl, startTimes, endTimes, startPileId,
                    endPileId, enrollment, place, butlerPhone, detailContent, imgUrlList).ioToMain()//添加活动
    fun getPileList() = RetrofitClient.instance.create(BikeApi::class.java).getPileList().ioToMain()
    fun getBookingActiveDetail(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookingActiveDetail(id).ioToMain()
    fun getBookingInfo(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookingInfo(userId).ioToMain()
    fun commentActivity(userId: String?, id: String?, content: String) = RetrofitClient.instance.create(BikeApi::class.java).commentActivity(userId, id, content).ioToMain()
    fun getNoticeList(userId: String?, type: Int, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getNoticeList(userId, type, page).ioToMain()
    /**
     * img and remark are nullable, while num and problem are required.
     */
    fun bikeBrokeDown(userId: String?, num: String, problem: String, img: String?, remark: String?) = RetrofitClient.instance.create(BikeApi::class.java).bikeBrokeDown(userId, num, problem, img, remark).ioToMain()
    fun bikeUnableOpenLock(userId: String?, num: String, problem: String) = RetrofitClient.instance.create(BikeApi::class.java).bikeUnableOpenLock(userId, num, problem).ioToMain()
    fun bikeParkedChaos(userId: String?, num: String, img: String, content: String) = RetrofitClient.instance.create(BikeApi::class.java).bikeParkedChaos(userId, num, img, content).ioToMain()
    fun myRescueList(userId: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).myRescueList(userId, page).ioToMain()
    fun openLock(number: String?) = RetrofitClient.instance.create(BikeApi::class.java).openLock(number).ioToMain()
    fun getRescues(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getRescues(id).ioToMain()
    /**
     * All text fields may be null; only type must be given.
     */
    fun bikeUnFinishedLocked(id: String?, number: String?, img: String?, content: String?, orderId: String?, type: Int) = RetrofitClient.instance.create(BikeApi::class.java).bikeUnFinishedLocked(id, number, img, content, orderId, type).ioToMain()
    fun replaceBikeCode(number: String?, id: String?) = RetrofitClient.instance.create(BikeApi::class.java).replaceBikeCode(number, id).ioToMain()
    fun getReplaceCount(id: String?, type: Int) = RetrofitClient.instance.create(BikeApi::class.java).getReplaceCount(id, type).ioToMain()
    fun pauseRide(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).pauseRide(id).ioToMain()
    fun restartRide(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).restartRide(id).ioToMain()
    fun getParkStation(lat: Double?, lng: Double?) = RetrofitClient.instance.create(BikeApi::class.java).getParkStation(lat, lng).ioToMain()
    fun replaceBike(id: String?, type: Int?) = RetrofitClient.instance.create(BikeApi::class.java).replaceBike(id, type).ioToMain()
    fun getMyTrips(id: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getMyTrips(id, page).ioToMain()
    fun getTripDetail(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getTripDetail(id).ioToMain()
    fun getInviteInfo(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getInviteInfo(userId).ioToMain()
    fun getBookingBikeInfo(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookingBikeInfo(id, userId).ioToMain()
    fun confirmBookCode(id: String?, marknum: String?, carnum: String?) = RetrofitClient.instance.create(BikeApi::class.java).confirmBookCode(id, marknum, carnum).ioToMain()
    fun chooseBillRule(id: String?, billId: String?) = RetrofitClient.instance.create(BikeApi::class.java).chooseBillRule(id, billId).ioToMain()
    /**
     * carNum, redMoney and price are nullable and forwarded unchanged.
     */
    fun createBookingBikeOrder(id: String?, userId: String?, carNum: Int?, redMoney: Double?, price: Double?) = RetrofitClient.instance.create(BikeApi::class.java).createBookingBikeOrder(id, userId, carNum, redMoney, price).ioToMain()
    fun createBookingActiveOrder(id: String?, userId: String?, redMoney: Double?, price: Double?) = RetrofitClient.instance.create(BikeApi::class.java).createBookingActiveOrder(id, userId, redMoney, price).ioToMain()
    fun cancelBookActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).cancelBookActive(id).ioToMain()
    fun deleteActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteActive(id).ioToMain()
    fun deleteBookActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteBookActive(id).ioToMain()
    fun getBookActivePayInfo(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBookActivePayInfo(id, userId).ioToMain()
    fun cancelActive(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).cancelActive(id).ioToMain()
    fun getInviteMoney(userId: String?, invite: String) = RetrofitClient.instance.create(BikeApi::class.java).getInviteMoney(userId, invite).ioToMain()
    /**
     * Unlike most methods, redMoney and price are non-null Doubles here, and type and orderType
     * are separate Int codes. All six arguments keep their order when passed on.
     */
    fun getPayInfo(userId: String?, type: Int, redMoney: Double, orderNum: String?, price: Double, orderType: Int) = RetrofitClient.instance.create(BikeApi::class.java).getPayInfo(userId, type, redMoney, orderNum, price, orderType).ioToMain()
    /**
     * Declared as (userId, id, ...), but BikeApi.createRescueOrder receives (id, userId, ...), so
     * the first two arguments swap places on the way through. redMoney, price and address keep
     * their order.
     */
    fun createRescueOrder(userId: String?, id: String?, redMoney: Double, price: Double, address: String) = RetrofitClient.instance.create(BikeApi::class.java).createRescueOrder(id, userId, redMoney, price, address).ioToMain()
    fun backDepositMoney(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).backDepositMoney(userId).ioToMain()
    fun getDepositMoney() = RetrofitClient.instance.create(BikeApi::class.java).getDepositMoney().ioToMain()
    fun getExceptionRide(userId: String?, lat: Double, lng: Double) = RetrofitClient.instance.create(BikeApi::class.java).getExceptionRide(userId, lat, lng).ioToMain()
    /**
     * type defaults to null, so a plain location report needs only orderId, lat and lng.
     */
    fun uploadLocation(orderId: String?, lat: Double, lng: Double, type: Int? = null) = RetrofitClient.instance.create(BikeApi::class.java).uploadLocation(orderId, lat, lng, type).ioToMain()
    /**
     * type has a default, but lat and lng after it do not. A caller that leaves out type must
     * therefore pass lat and lng by name, e.g. stopTrip(id, lat = 1.0, lng = 2.0).
     */
    fun stopTrip(orderId: String?, type: Int? = null, lat: Double?, lng: Double?) = RetrofitClient.instance.create(BikeApi::class.java).stopTrip(orderId, type, lat, lng).ioToMain()
    fun unlockBike(id: String?, number: String?) = RetrofitClient.instance.create(BikeApi::class.java).unlockBike(id, number).ioToMain()
    /**
     * Takes no location, unlike stopTrip; type is nullable and passed as given.
     */
    fun stopTripForce(orderId: String?, type: Int?) = RetrofitClient.instance.create(BikeApi::class.java).stopTripForce(orderId, type).ioToMain()
    /**
     * Every argument is nullable and forwarded in the declared order.
     */
    fun activeRedPay(id: String?, userId: String?, redMoney: Double?, orderNum: String?) = RetrofitClient.instance.create(BikeApi::class.java).activeRedPay(id, userId, redMoney, orderNum).ioToMain()
    fun getRedPacketList(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getRedPacketList(id, userId).ioToMain()
    fun redMoneyPay(orderId: String?, redMoney: Double?) = RetrofitClient.instance.create(BikeApi::class.java).redMoneyPay(orderId, redMoney).ioToMain()
    fun getRedMoney(id: String?, userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getRedMoney(id, userId).ioToMain()
    fun addUserComment(userId: String?, ratedId: String?, content: String?) = RetrofitClient.instance.create(BikeApi::class.java).addUserComment(userId, ratedId, content).ioToMain()
    fun deleteTripOrder(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteTripOrder(id).ioToMain()
    fun openLimitBike(userId: String?, number: String?) = RetrofitClient.instance.create(BikeApi::class.java).openLimitBike(userId, number).ioToMain()
    fun getBindPhoneState(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).getBindPhoneState(userId).ioToMain()
    /**
     * openId, name and headUrl must be non-null, while userId may be null.
     */
    fun bindWeChat(userId: String?, openId: String, name: String, headUrl: String) = RetrofitClient.instance.create(BikeApi::class.java).bindWeChat(userId, openId, name, headUrl).ioToMain()
    fun updatePhone(userId: String?, phone: String?, oldPhone: String?, code: String?) = RetrofitClient.instance.create(BikeApi::class.java).updatePhone(userId, phone, oldPhone, code).ioToMain()
    fun bikeRing(number: String?) = RetrofitClient.instance.create(BikeApi::class.java).bikeRing(number).ioToMain()
    /**
     * All five values are nullable, so any subset can be sent as null.
     */
    fun autoLogins(nickName: String?, openId: String?, headImg: String?, code: String?, phone: String?) = RetrofitClient.instance.create(BikeApi::class.java).autoLogins(nickName, openId, headImg, code, phone).ioToMain()
    fun unBindWeChat(userId: String?) = RetrofitClient.instance.create(BikeApi::class.java).unBindWeChat(userId).ioToMain()
    fun getLoadPage() = RetrofitClient.instance.create(BikeApi::class.java).getLoadPage().ioToMain()

    fun getVIPClub(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).getVIPClub(id).ioToMain()
    fun getInviteList(userId: String?, page: Int) = RetrofitClient.instance.create(BikeApi::class.java).getInviteList(userId, page).ioToMain()
    fun deleteRescue(id: String?) = RetrofitClient.instance.create(BikeApi::class.java).deleteRescue(id).ioToMain()


    /**
     * 上传文件
     */
    internal object UploadResultMapper : Function<ResultData<JsonObject>, Publisher<out String>> {

        /**
         * Returns a stream with exactly one item (the uploaded image URL) or one ApiException
         * error.
         */
        override fun apply(t: ResultData<JsonObject>): Publisher<out String> {
            // Only delegates to extractImageUrl; flatMap in uploadFile calls this once for each
            // ResultData the upload emits.
            return extractImageUrl(t)
        }

        // There are three outcomes. Code 0 with data gives one URL item. Code 0 without data gives
        // an ApiException with a fixed upload-failed message. Any other code gives an ApiException
        // built from the server's msg and code. For example, code 0 with data {"imgUrl": u} emits
        // u, while code 3 with msg m fails with ApiException(m, 3).
        private fun extractImageUrl(result: ResultData<JsonObject>): Publisher<out String> {
            return if (result.code == 0) {
                if (result.data != null) {
                    // data is read again with !! because ResultData belongs to another module, so
                    // Kotlin cannot smart-cast its property after the null check above.
                    Flowable.just(result.data!!.optString("imgUrl"))
                } else {
                    // The Callable form of Flowable.error creates a new exception for each
                    // subscriber when it subscribes, rather than sharing one instance.
                    Flowable.error<String>(Callable { ApiException("上传失败！") })
                }
            } else {
                // The server's msg and code are carried into the exception, so the error that
                // reaches subscribers keeps the server's code.
                Flowable.error<String>(Callable { ApiException(result.msg, result.code) })
            }
        }
    }


}
