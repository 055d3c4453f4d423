/*
 * Shows the user's profile panel as a bottom dialog whose grid of square entries opens related
 * screens. On each resume it reads the stored user id, fetches that user's info over the network,
 * writes several status fields to shared preferences and fills the header views. The host
 * registers an OnListener through setListener to learn when the panel is dismissed or when the
 * more screen reports a logout. The network subscription is held in compositeDisposable, which is
 * disposed in onDestroy.
 */
package com.beldatia.bike.dialog

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.ScreenUtils
import cn.sinata.xldutils_kotlin.receivers.Receivers
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.beldatia.bike.R
import com.beldatia.bike.model.UserInfo
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.mine.ClubMemberActivity
import com.beldatia.bike.ui.mine.FriendsRideRankActivity
import com.beldatia.bike.ui.mine.MineBookingActivity
import com.beldatia.bike.ui.mine.MyActivesActivity
import com.beldatia.bike.ui.mine.MyCreditActivity
import com.beldatia.bike.ui.mine.MyRedPacketActivity
import com.beldatia.bike.ui.mine.MyTripsActivity
import com.beldatia.bike.ui.mine.UserInfoActivity
import com.beldatia.bike.ui.more.MoreActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber

import kotlinx.android.synthetic.main.activity_mine.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko.wrapContent

class MineDialog : DialogFragment() {
    /**
     * Refreshed from preferences in onResume just before loadUserInfo reads it, so a user id
     * changed on another screen is picked up on return.
     */
    private var userId: String = ""

    /**
     * onLogout follows a LOGOUT result from the more screen; onDismiss follows any dismissal while
     * the fragment is still added.
     */
    interface OnListener {
        fun onLogout()

        fun onDismiss()
    }

    /**
     * Holds each user-info subscriber so that onDestroy can cancel them and a late response does
     * not reach refreshUI.
     */
    val compositeDisposable = CompositeDisposable()

    private var listener: OnListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gravity, size and outside-touch behaviour are set later in onActivityCreated, once the
        // dialog and its window exist.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    // Four square entries per row, with outer and inner margins subtracted
    private val sizeDelegate = lazy {
        ((ScreenUtils.getScreenWidth(activity)) - 2 *
                dip(16) - 3 * dip(8)) / 4
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // Sizes the grid entries before any layout pass. For example, a 1080 px wide screen at
        // density 3 gives (1080 - 2·48 - 3·24) / 4 = 228 px per side.
        resetRange()
        headView.setOnClickListener {
            startActivity<UserInfoActivity>()
        }
        mineBooking.setOnClickListener {
            startActivity<MineBookingActivity>()
        }
        mineActivity.setOnClickListener {
            startActivity<MyActivesActivity>()
        }
        mineTrips.setOnClickListener {
            startActivity<MyTripsActivity>()
        }
        mineRedPacket.setOnClickListener {
            startActivity<MyRedPacketActivity>()
        }
        platformMembers.setOnClickListener {
            startActivity<ClubMemberActivity>()
        }
        mineCredit.setOnClickListener {
            startActivity<MyCreditActivity>()
        }
        friendsRank.setOnClickListener {
            startActivity<FriendsRideRankActivity>()
        }
        action_more.setOnClickListener {
            // Request code 1, but onActivityResult checks only the result code.
            startActivityForResult<MoreActivity>(1)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bottom gravity combined with the full-width layout below makes the dialog sit across the
        // bottom of the screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        // Dismissing through the back key or an outside touch also tells the listener and removes
        // this fragment. A dismiss that arrives after the fragment has left its screen (the screen
        // was rebuilt, for example on rotation) is ignored.
        dialog?.setOnDismissListener {
            if (!isAdded) return@setOnDismissListener
            listener?.onDismiss()
            dismiss()
        }
        dialog?.window?.setLayout(matchParent, wrapContent)
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so each return from an opened screen triggers a fresh load.
        userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
        log("---------------->$userId")
        loadUserInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any finished request that returns LOGOUT tells the listener and then closes the panel.
        if (resultCode == AppConstants.RequestCodes.LOGOUT) {
            listener?.onLogout()
            dismiss()
        }
    }

    private var mUserInfo: UserInfo? = null
    private fun loadUserInfo() {
        // A new subscriber is added on every resume, and earlier ones stay in compositeDisposable
        // until destroy.
        HttpManager.getUserInfo(userId).subscribe(object : DisposableSubscriber<ResultData<UserInfo>>() {
            override fun onComplete() {

            }

            override fun onNext(t: ResultData<UserInfo>?) {
                t?.let {
                    // Code 0 means success: the data is cached, written to preferences in one
                    // commit chain and then shown.
                    if (it.code == 0) {
                        mUserInfo = it.data
                        mUserInfo?.let {
                            // IS_CERTIFIED is stored as true only when realNameAuthStatus equals
                            // 3; the raw status is stored alongside it.
                            SPUtils.instance()
                                    .put(AppConstants.SpKeys.IS_CERTIFIED, it.realNameAuthStatus == 3)
                                    .put(AppConstants.SpKeys.CERTIFICATION_STATUS, it.realNameAuthStatus!!)
                                    .put(AppConstants.SpKeys.DEPOSIT_STATUS, it.depositStatus!!)
                                    .put(AppConstants.SpKeys.WX_OPEN_ID, it.wxOpenID!!)
                                    .commit()
                        }
                        refreshUI()


                    } else {
                        // An invalid token is announced to the app through the
                        // ACTION_TOKEN_INVALID broadcast.
                        if (it.code == ResultDataSubscriber.TOKEN_INVALID) {
                            if (t.code == ResultDataSubscriber.TOKEN_INVALID) {
                                activity?.sendBroadcast(Intent(Receivers.ACTION_TOKEN_INVALID))
                            }
                        }
                        // Every non-zero code, the token case included, also shows the server
                        // message as a toast.
                        it.msg.toString().let {
                            activity.toast(it)
                        }
                    }
                }
            }

            override fun onError(t: Throwable?) {
                // Network or parsing failures end here with a fixed toast, and the views keep
                // their previous contents.
                activity?.toast("网络异常，请稍后重试")
            }

        }.apply { compositeDisposable.add(this) })
    }

    private fun refreshUI() {
        headView.setImageURI(mUserInfo?.headPortraitUrl.toImageUri())
        nameView.text = mUserInfo?.nickName
        contentView.text = String.format("信用分%s　　|　　俱乐部积分%s", mUserInfo?.creditScore, mUserInfo?.integral)
        if (mUserInfo != null) {
            // Status 3 gives the first label, 2 the second, and any other value, null included,
            // the third. This line is skipped while no user info has loaded.
            tv_credit_state.text = if (mUserInfo?.realNameAuthStatus == 3) "已认证" else if (mUserInfo?.realNameAuthStatus == 2) "待认证" else "未认证"
        }
    }


    private fun resetRange() {
        resetView(mineBooking)
        resetView(mineActivity)
        resetView(mineTrips)
        resetView(mineRedPacket)
        resetView(platformMembers)
        resetView(mineCredit)
        resetView(friendsRank)
        resetView(action_more)
    }


    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Changes the existing layout params in place rather than assigning new ones.
     */
    private fun resetView(view: View) {
        view.layoutParams.apply {
            width = itemSize
            height = itemSize
        }
    }

    fun setListener(listener: OnListener) {
        this.listener = listener
    }

    /**
     * The first read computes the lazy size from the screen width, so all eight entries share that
     * one value.
     */
    private val itemSize: Int
        get() = sizeDelegate.value
}
