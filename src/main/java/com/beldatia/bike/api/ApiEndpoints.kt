/*
 * Collects the app's server request paths and web page addresses as constants in one object.
 * BASE_URL is read once, from the system property bike.server, when the object is first used, and
 * the app text URLs are built from it at that same moment. Changing the property afterwards
 * therefore affects neither BASE_URL nor those URLs. The endpoint paths are relative and have no
 * leading slash, so joining one to the default BASE_URL, which ends in a slash, gives a single
 * separator. The share page addresses use a separate host and are not derived from BASE_URL.
 */
package com.beldatia.bike.api

/**
 * 接口路径与网页地址
 */
object ApiEndpoints {

    /** 服务器地址：系统属性 bike.server 可改指向 */
    val BASE_URL: String = System.getProperty("bike.server", "http://203.0.113.10/")

    /**
     * Ends with "id=", so the caller appends the id directly; for id 42 the result ends in
     * invite.html?id=42. Nothing here encodes the value.
     */
    val INVITE_URL = "http://share.example/resources/share/invite.html?id="

    /**
     * Has no query part, so it is used as is, with nothing appended.
     */
    val SHARE_URL = "http://share.example/resources/share/share.html"

    /**
     * Same pattern as INVITE_URL: the order id is appended after "id=".
     */
    val SHARE_ORDER_URL = "http://share.example/resources/share/order.html?id="

    /**
     * Same pattern: the activity id is appended after "id=".
     */
    val SHARE_ACTIVITY_URL = "http://share.example/resources/share/activity.html?id="

    /**
     * 依次填入 id、bikeNumber、code
     */
    val SHARE_BOOKING_URL = "http://share.example/resources/share/yuyue.html?id=%s&bikeNumber=%s&code=%s"

    // 应用文本页面地址，按 type 区分

    val APP_TEXT_10_URL = "${BASE_URL}sys/apptext/getAppText?type=10"

    val APP_TEXT_11_URL = "${BASE_URL}sys/apptext/getAppText?type=11"

    val APP_TEXT_8_URL = "${BASE_URL}sys/apptext/getAppText?type=8"

    val APP_TEXT_3_URL = "${BASE_URL}sys/apptext/getAppText?type=3"

    val APP_TEXT_6_URL = "${BASE_URL}sys/apptext/getAppText?type=6"

    val APP_TEXT_7_URL = "${BASE_URL}sys/apptext/getAppText?type=7"

    val APP_TEXT_9_URL = "${BASE_URL}sys/apptext/getAppText?type=9"

    val APP_TEXT_1_URL = "${BASE_URL}sys/apptext/getAppText?type=1"

    val APP_TEXT_2_URL = "${BASE_URL}sys/apptext/getAppText?type=2"

    val APP_TEXT_12_URL = "${BASE_URL}sys/apptext/getAppText?type=12"

    /**
     * From here on, the paths are const val compile-time strings, so they can be used as
     * annotation arguments, unlike the interpolated URLs above.
     */
    const val LOGIN = "app/user/login"

    const val UPLOAD_FILE = "app/common/uploadFile"

    const val LOAD_PAGE = "app/homepage/getLoadPage"
    
    const val RED_MONEY_LIST = "app/homepage/getRedMoneyList"
    
    /**
     * Ends in redMoneyPay under app/lock; ACTIVITY_RED_MONEY_PAY shares that last segment under
     * app/userActivity, so the module prefix is what tells them apart.
     */
    const val LOCK_RED_MONEY_PAY = "app/lock/redMoneyPay"
    
    const val GET_RED_MONEY = "app/homepage/userGetRedMoney"

    const val ADD_USER_COMMENT = "app/user/addComment"

    const val GET_MARK_INFO = "app/homepage/getmarkInfo"
    
    const val GET_IS_PHONE = "app/exception/getIsphone"
    
    const val PHONE_BIND_WX = "app/user/phoneBdWx"
    
    const val UP_PHONE = "app/user/upPhone"
    
    const val ROAR = "app/lockTest/roar"
    
    const val AUTH_LOGINS = "app/user/authLogins"
    
    const val PHONE_UNBIND_WX = "app/user/phoneJBWx"
    
    const val FIRST_PAGE = "app/homepage/getFirstPage"
    
    const val USER_MESSAGE_IS_READ = "app/user/getUserMessIsRead"
    
    const val INVITE_LIST = "app/mymore/getInviteList"
    
    const val LOCK_TEST = "app/lockTest/lock"
    
    /**
     * The app/common stopTravel path; LOCK_STOP_TRAVEL and STOP_TRAVEL_FORCE are separate routes
     * under app/lock.
     */
    const val STOP_TRAVEL = "app/common/stopTravel"
    
    const val GOON_TRAVEL = "app/common/goonTravel"
    
    const val MARKFLOW_STOP_LIST = "app/markflow/getStopList"
    
    const val REPLACE_CAR = "app/common/replaceCar"
    
    const val SCHEDULE_LIST = "app/mySchedule/getList"
    
    /**
     * The getDetail segment recurs under app/userActivity in USER_ACTIVITY_DETAIL; only the prefix
     * distinguishes these two routes.
     */
    const val SCHEDULE_DETAIL = "app/mySchedule/getDetail"
    
    const val DELETE_SCHEDULE = "app/mySchedule/delete"
    
    const val XZ_BILLING = "app/markflow/xzBilling"
    
    const val CONFIRM_NUM = "app/markflow/confirmNum"
    
    const val PAY_PAGE_INFO = "app/markflow/payPageInfo"
    
    const val CREATE_ORDER = "app/markflow/createOrder"
    
    /**
     * CREATE_ORDER above and this activity order path are separate routes under different modules.
     */
    const val CREATE_ACTIVITY_ORDER = "app/userActivity/createActivityOrder"
    
    const val USER_ACTIVITY_DETAIL = "app/userActivity/getDetail"
    
    const val ACTIVITY_PAY_PAGE_INFO = "app/userActivity/payPageInfo"
    
    const val RECOMMEND = "app/mymore/recommend"
    
    const val IMMEDIATE = "app/mymore/immediate"
    
    const val PAY_INFO = "app/payInfo/getPayInfo"
    
    const val RETREAT_DEPOSIT = "app/user/retreatDeposit"
    
    const val CREATE_RESCUE_ORDER = "app/common/createRescueOrder"
    
    const val GET_DEPOSIT = "app/user/getDeposit"
    
    const val GET_EXCEPTION = "app/exception/getException"
    
    const val UPLOAD_CAR_POSITION = "app/lock/uploadCarPosition"
    
    const val LOCK_STOP_TRAVEL = "app/lock/stopTravel"
    
    const val REPLACEMENT = "app/common/replacement"
    
    /**
     * Sits beside LOCK_STOP_TRAVEL under app/lock but is a different route.
     */
    const val STOP_TRAVEL_FORCE = "app/lock/stopTravelForce"
    
    /**
     * Counterpart of LOCK_RED_MONEY_PAY, with the same last segment under app/userActivity.
     */
    const val ACTIVITY_RED_MONEY_PAY = "app/userActivity/redMoneyPay"
    
    const val WX_IS_REGIST = "app/user/wxisRegist"
    
    const val BINDING = "app/user/binding"
    
    const val NOTICE_LIST = "app/notice/getList"
    
    const val GET_BANNER = "app/homepage/getBanner"
    
    const val GET_ADVERT_LIST = "app/homepage/getAdvertList"
    
    const val SEND_SMS = "app/smscode/sendSms"
    
    const val REAL_NAME = "app/user/realName"
    
    const val CERTIFICATE = "app/user/certificate"
    
    const val INDEX_LIST_ALL = "app/homepage/indexListAll"
    
    const val HOMEPAGE_ACTIVITY_LIST = "app/homepage/getActivityList"
    
    const val USER_ACTIVITY_LIST = "app/userActivity/getActivityList"
    
    const val JOIN_TWO_ACTIVITY_LIST = "app/userActivity/getListJoinTwo"
    
    const val ACTIVITY_DETAIL = "app/userActivity/activityDetail"
    
    /**
     * MY_ACTIVITY_LIST is app/userActivity/getList, while USER_ACTIVITY_LIST and
     * HOMEPAGE_ACTIVITY_LIST both end in getActivityList under different modules.
     */
    const val MY_ACTIVITY_LIST = "app/userActivity/getList"
    
    const val GET_USER_INFO = "app/user/getUserInfo"
    
    const val UPDATE_USER_INFO = "app/user/updateUserInfo"
    
    const val ENROLL_LIST = "app/userActivity/enrollList"
    
    const val COMMENT_ACTIVITY_LIST = "app/userActivity/getCommentActivityList"
    
    const val MARK_ORDER_LIST = "app/mymark/getMarkOrderlist"
    
    const val MARK_NUM = "app/mymark/getMarkNum"
    
    const val MARK_ORDER_INFO = "app/mymark/getOrderInfo"
    
    const val CANCEL_MARK = "app/mymark/cancelMark"
    
    const val DELETE_MARK = "app/mymark/delete"
    
    const val DELETE_RESCUE = "app/mymore/deleteRescue"
    
    const val DELETE_ENROLL_RECORD = "app/userActivity/deleteEnrollRecord"
    
    const val CANCEL_ENROLL = "app/userActivity/cancleEnroll"
    
    const val RESCUE = "app/common/rescue"
    
    const val SHUT = "app/common/shut"
    
    /**
     * BEGIN_LOCK_XIAN below extends this same segment with a suffix; the two are distinct routes.
     */
    const val BEGIN_LOCK = "app/lock/beginlock"
    
    const val REPLACE_NUM = "app/common/getReplaceNum"
    
    const val BEGIN_LOCK_XIAN = "app/lock/beginlockXian"

    /**
     * The constants from here down follow the same relative-path convention, just without blank
     * lines between them.
     */
    const val GET_SHOP_CLASSIFY_LIST = "app/shop/getShopClassifyList"
    const val GET_SHOP_LIST = "app/shop/getShopList"
    const val GET_SHOP_DETAIL = "app/shop/getShopDetail"
    const val GET_RANK_LIST = "app/ranking/getRanKingList"
    const val GET_COMMENT_LIST = "app/user/getCommentList"
    
    const val MY_RED_LIST = "app/myred/myRedList"
    const val RED_INFO = "app/myred/getRedInfo"
    const val CLUB_VIP = "app/clubvip/getClubVip"
    const val INTEGRAL_INFO = "app/clubvip/getIngralInfo"
    const val ADD_FEED_BACK = "app/feedBack/addFeedBack"
    const val MY_CREDIT = "app/userCredit/myCredit"
    const val CREDIT_RECORD = "app/userCredit/creditRecord"
    const val COMMENT_ACTIVITY = "app/userActivity/commentActivity"
    const val ADD_ACTIVITY = "app/userActivity/addActivity"
    const val PILE_LIST = "app/userActivity/pileList"
    const val CANCEL_PUBLICATION = "app/userActivity/canclePublication"
    const val DELETE_ACTIVITY = "app/userActivity/deleteActivity"
    const val FAULT = "app/customer/fault"
    const val CANNOT_ABNORMAL = "app/customer/cannotAbno"
    const val STOP_EXCEPTION = "app/customer/stopException"
    /**
     * Its last segment begins with a capital letter, unlike its neighbours, so the text must be
     * kept exactly as written when it is copied or compared.
     */
    const val RESCUE_LIST = "app/mymore/RescueList"
}
