/*
 * Groups the app's shared constants. SpKeys names the SharedPreferences entries written at login
 * and read across screens. RequestCodes holds the startActivityForResult codes, Actions the
 * broadcast action strings, and PayActions the payment event value.
 */
package com.beldatia.bike.utils

/**
 * 全局常量：偏好设置的键、请求码、返回码、广播和支付事件
 */
object AppConstants {

    /**
     * SharedPreferences 的键
     */
    object SpKeys {
        /**
         * Key for the logged-in user's id, which is sent with comments, invite lists and reports.
         */
        const val USER_ID = "userId"
        /** 是否已登录 Boolean */
        const val IS_LOGIN = "isLogin"
        const val PHONE = "phone"
        const val TOKEN = "token"
        /** 是否已实名认证 Boolean */
        const val IS_CERTIFIED = "isCertified"
        /** 实名认证状态 Int：2 审核中，3 已认证 */
        const val CERTIFICATION_STATUS = "certificationStatus"
        /** 押金状态 Int：2 已缴纳 */
        const val DEPOSIT_STATUS = "depositStatus"
        const val WX_OPEN_ID = "wxOpenId"
        const val wxName = "wxName"
        const val wxImgUrl = "wxImgUrl"

        /** 昵称 */
        fun nameKey() = "nickName"

        /** 头像 */
        fun avatarKey() = "headPortraitUrl"

        fun cityKey() = "city"

        /** 是否有未读消息 Boolean */
        fun unreadMessageKey() = "unreadMessage"

        /** 推送的状态 Int、是否完成 Boolean、是否有变化 Boolean */
        fun statusKey() = "status"

        fun statusCompleteKey() = "statusComplete"

        fun statusChangedKey() = "statusChanged"
    }

    /**
     * 请求码，以及首页按返回码分派的各步骤（都不能是 -1 或 0）
     */
    object RequestCodes {
        /**
         * The codes are distinct, so a single onActivityResult can tell them apart. LOGIN is the
         * code UserMainActivity passes when it opens LoginActivity.
         */
        const val LOGIN = 100
        const val REAL_NAME_CERTIFICATION = 101
        const val PAY_DEPOSIT = 102

        /**
         * These values also serve as result codes, so they must differ from RESULT_OK (-1) and
         * RESULT_CANCELED (0).
         */
        const val INPUT_NUMBER = 201
        const val SCAN = 202
        const val REFRESH_HOME = 203
        const val CHOOSE_BILL = 204
        const val OPEN_LOCK = 205
        const val UN_BOOK_ACTIVE = 206
        const val OPEN_BOOK_ACTIVE = 207
        const val INPUT_BOOK_CODE = 208
        const val SHOW_SCOPE = 209
        const val REFRESH_RIDE_STATUS = 210
        /** 骑行结束 */
        const val finishRide = 211
        /** 退出登录 */
        const val LOGOUT = 212
    }

    /**
     * 推送转发给首页的广播
     */
    object Actions {
        /** 刷新首页 */
        const val refreshAction = "com.beldatia.bike.action.REFRESH"
        /** 锁已关闭，带 "msg" */
        const val lockedAction = "com.beldatia.bike.action.LOCKED"
    }

    /**
     * RxBus 上的支付事件内容
     */
    object PayActions {
        const val PAY_SUCCESS = "paySuccess"
    }
}
