/*
 * Drives the bottom control panel of the home map screen. On first display it sizes the bar and
 * scan button from the screen width and wires each button. Scanning passes a chain of checks
 * before the QR scanner opens: camera permission, login, a bound phone (read from preferences or
 * fetched from the server), identity certification, then deposit status. onActivityResult mostly
 * dispatches on the returned result code, which child screens use to name the next step; it checks
 * the request code only under RESULT_OK. Every call into the host MainActivity goes through a type
 * check and does nothing when the fragment is hosted elsewhere.
 */
package com.beldatia.bike.fragment.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.helpers.requestPermission
import cn.sinata.xldutils_kotlin.helpers.ScreenUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.MineDialog
import com.beldatia.bike.dialog.ServicesDialog
import com.beldatia.bike.ui.active.ActiveActivity
import com.beldatia.bike.ui.active.OpenBookActiveBikeActivity
import com.beldatia.bike.ui.active.UnBookActiveActivity
import com.beldatia.bike.ui.home.InputBikeNumberActivity
import com.beldatia.bike.ui.home.InputBookCodeActivity
import com.beldatia.bike.ui.home.MainActivity
import com.beldatia.bike.ui.home.OpenLockActivity
import com.beldatia.bike.ui.home.QRActivity
import com.beldatia.bike.ui.nearby.NearbyActivity
import com.beldatia.bike.ui.other.BindPhoneActivity
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.ui.other.PayDepositActivity
import com.beldatia.bike.ui.other.RealNameCertificationActivity
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_main.card_book_info
import kotlinx.android.synthetic.main.fragment_home_default.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.toast

class HomeDefaultFragment : BaseFragment() {

    override fun contentViewId(): Int {
        return R.layout.fragment_home_default
    }

    /**
     * Asks the host for unread status, sizes the panel, then attaches all click listeners; the
     * size changes write straight into the existing layout params.
     */
    override fun onFirstVisibleToUser() {
        (activity as? MainActivity)?.getUnReadStatus()
        // The bar height follows the screen width. For example, a 1080 px wide screen gives 1080 /
        // 3.277 = 329.6, truncated to 329 px.
        val height = (ScreenUtils.getScreenWidth(activity) / 3.277f).toInt()
        bottomView.layoutParams.height = height
        // The scan button is a square slightly smaller than the bar; with a 329 px bar, 329 / 1.08
        // = 304.6 gives 304 px for both sides.
        val scanSize = (height / 1.08f).toInt()
        action_scan.layoutParams.width = scanSize
        action_scan.layoutParams.height = scanSize
        action_scan.setOnClickListener(ScanClickListener())

        // A logged-out user goes to login instead; LoginActivity returning RESULT_OK with request
        // LOGIN leads back to refreshHome below.
        action_mine.setOnClickListener {
            if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                System.err.println("${this}-----------checkLogin--------------")
                System.err.println("${this}-----------我的--------------")
                val dialog = MineDialog()
                // The home screen is refreshed both after logout and on any dismissal, so stale
                // account state never stays on screen.
                dialog.setListener(object : MineDialog.OnListener {
                    override fun onLogout() {
                        refreshHome()
                    }

                    override fun onDismiss() {
                        refreshHome()
                    }
                })
                dialog.show(childFragmentManager, "mine")
            } else {
                startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }
        }
        action_act.setOnClickListener {
            startActivity<ActiveActivity>()
        }
        action_nearby.setOnClickListener {
            startActivity<NearbyActivity>()
        }
        action_service.setOnClickListener {
            if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                System.err.println("${this}-----------checkLogin--------------")
                ServicesDialog().show(childFragmentManager, "service")
            } else {
                startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            }
        }
        action_refresh.setOnClickListener {
            refreshHome()
        }
        // Padding is cleared at runtime, overriding whatever the layout set.
        action_refresh.setPadding(0, 0, 0, 0)
        action_location.setOnClickListener {
            (activity as? MainActivity)?.resetCenterPoint()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        System.err.println("${this}-----------onActivityResult--------------$resultCode")
        // Child screens report which step should come next through resultCode, matched against
        // RequestCodes constants, so the same result is handled the same way whatever request
        // launched the screen. The literal request codes used here (0, 1, 8, 9, 10, 40) matter
        // only in the RESULT_OK branch and in openLock.
        when (resultCode) {
            AppConstants.RequestCodes.INPUT_NUMBER -> {
                startActivityForResult<InputBikeNumberActivity>(1)
            }

            AppConstants.RequestCodes.SCAN -> {
                startActivityForResult<QRActivity>(0)
            }

            AppConstants.RequestCodes.REFRESH_HOME -> {
                refreshHome()
            }

            AppConstants.RequestCodes.CHOOSE_BILL -> {
                // A null intent skips the bill choice entirely.
                data?.apply {
                    isMainActivity {
                        it.chooseBill(extras)
                    }
                }
            }

            AppConstants.RequestCodes.OPEN_LOCK -> {
                // On the first pass requestCode is not 40, so OpenLockActivity is launched. When
                // that screen returns OPEN_LOCK again with request 40, the block hides the booking
                // card and replaces the container with a RideStateFragment.
                openLock(requestCode, resultCode, data) {
                    isMainActivity {
                        it.card_book_info.visibility = View.GONE
                        val fragment = RideStateFragment()
                        fragment.userVisibleHint = true
                        it.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
                    }
                }
            }

            AppConstants.RequestCodes.UN_BOOK_ACTIVE -> {
                // All extras of the returned intent are forwarded; with null data the new screen
                // starts with no extras. Request 8 has no case of its own under RESULT_OK.
                startActivityForResult(Intent(context, UnBookActiveActivity::class.java).apply {
                    data?.let {
                        putExtras(it.extras)
                    }
                }, 8)
            }

            AppConstants.RequestCodes.OPEN_BOOK_ACTIVE -> {
                startActivityForResult(Intent(context, OpenBookActiveBikeActivity::class.java).apply {
                    data?.let {
                        putExtras(it.extras)
                    }
                }, 9)
            }

            AppConstants.RequestCodes.INPUT_BOOK_CODE -> {
                data?.apply {
                    // Only the "number" extra is forwarded; a null intent starts nothing.
                    startActivityForResult<InputBookCodeActivity>(10, "number" to getStringExtra("number"))
                }
            }

            AppConstants.RequestCodes.SHOW_SCOPE -> {
                val activity = activity
                // Needs both returned data and a MainActivity host. The map is redrawn in mode 3
                // with the scope string, and the container is swapped for a DefaultFragment that
                // receives every returned extra as its arguments.
                if (data != null && activity is MainActivity) {
                    val scope = data.getStringExtra("scope")
                    activity.refreshMap(3, scope)
                    val defaultFragment = DefaultFragment()
                    defaultFragment.userVisibleHint = true
                    defaultFragment.arguments = data.extras
                    activity.supportFragmentManager.beginTransaction().replace(R.id.container, defaultFragment).commit()
                }
            }

            AppConstants.RequestCodes.REFRESH_RIDE_STATUS -> {
                val activity = activity
                if (activity is MainActivity) {
                    activity.refreshRideStatus()
                }
            }

            Activity.RESULT_OK -> {
                when (requestCode) {
                    // A successful login, certification, or request 6 only refreshes the home
                    // screen.
                    AppConstants.RequestCodes.LOGIN, AppConstants.RequestCodes.REAL_NAME_CERTIFICATION, 6 -> {
                        refreshHome()
                    }

                    // A successful OpenBookActiveBikeActivity (request 9) goes through openLock,
                    // which starts OpenLockActivity with "code" set to RESULT_OK.
                    9 -> {
                        openLock(requestCode, resultCode, data) {
                            isMainActivity {
                                it.card_book_info.visibility = View.GONE
                                val fragment = RideStateFragment()
                                fragment.userVisibleHint = true
                                it.supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the result through the open-lock screen first; once that screen returns (request 40),
     * [block] runs on its result.
     */
    private fun openLock(requestCode: Int, resultCode: Int, data: Intent?, block: Intent.() -> Unit) {
        // Request 40 marks a result coming back from OpenLockActivity; a null intent then skips
        // the block.
        if (requestCode == 40) {
            data?.apply(block)
        } else {
            // The new intent copies every extra of the incoming result and adds the triggering
            // result code under "code".
            startActivityForResult(Intent(context, OpenLockActivity::class.java).apply {
                data?.let {
                    putExtras(it.extras)
                }
                putExtra("code", resultCode)
            }, 40)
        }
    }

    /**
     * Runs the block only when the host is a MainActivity, which also rules out a detached
     * fragment whose activity is null.
     */
    private fun isMainActivity(block: (MainActivity) -> Unit) {
        val activity = activity
        if (activity is MainActivity) {
            block(activity)
        }
    }

    /**
     * Delegates to MainActivity; does nothing under any other host.
     */
    private fun refreshHome() {
        val mainActivity = activity
        if (mainActivity is MainActivity) {
            mainActivity.refreshHome()
        }
    }

    /**
     * The checks run in a fixed order on each tap: permission, login, phone, certification,
     * deposit. Each failure stops at its own screen or toast.
     */
    private inner class ScanClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // hasCamera is a getter, so the permission request (code 18) is re-issued on every tap
            // until it is granted.
            if (hasCamera) {
                if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
                    System.err.println("${this@HomeDefaultFragment}-----------checkLogin--------------")

                    (activity as? BaseActivity)?.apply {

                        val phone = SPUtils.instance().getString(AppConstants.SpKeys.PHONE)
                        val userId = SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
                        // An empty stored phone triggers a server lookup; the rest of the chain
                        // then continues in BindPhoneSubscriber.
                        if (phone.isEmpty()) {
                            HttpManager.getBindPhoneState(userId).subscribe(BindPhoneSubscriber(this, this, this))
                        } else {
                            if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                                // Only deposit status 2 opens the scanner; any other value,
                                // including an unset default, sends the user to pay the deposit.
                                if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS) == 2) {
                                    startActivityForResult<QRActivity>(0)
                                } else {
                                    startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                                }
                            } else {
                                // Certification status 2 blocks with a toast instead of reopening
                                // the certification form.
                                if (SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS) == 2) {
                                    toast("您的认证资料正在审核中，请等待审核通过后再试！")
                                } else {
                                    startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                                }
                            }
                        }
                    }
                } else {
                    startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
                }
            } else {
                toast("请先开启摄像头权限！")
            }
        }

        private val hasCamera: Boolean
            get() = this@HomeDefaultFragment.requestPermission(Manifest.permission.CAMERA, "使用摄像头", 18)

        /**
         * Repeats the certification and deposit checks once the server confirms a phone, so a
         * bound phone found remotely leads to the same outcome as a stored one.
         */
        private inner class BindPhoneSubscriber(private val activity: Activity, private val activityToFinish: Activity, baseActivity: BaseActivity) : ResultDataSubscriber<JsonObject>(baseActivity) {
            override fun onSuccess(msg: String?, data: JsonObject?) {
                // A null payload ends the flow silently with no navigation.
                if (data != null) {
                    val isPhone = data.optInt("isphone")
                    val phone = data.optString("phone")

                    // Only isphone == 2 counts as bound; the phone is stored with commit(), so
                    // later taps skip the server lookup.
                    if (isPhone == 2) {
                        SPUtils.instance().put(AppConstants.SpKeys.PHONE, phone).commit()
                        if (SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_CERTIFIED)) {
                            if (SPUtils.instance().getInt(AppConstants.SpKeys.DEPOSIT_STATUS) == 2) {
                                startActivityForResult<QRActivity>(0)
                            } else {
                                startActivityForResult<PayDepositActivity>(AppConstants.RequestCodes.PAY_DEPOSIT)
                            }
                        } else {
                            if (SPUtils.instance().getInt(AppConstants.SpKeys.CERTIFICATION_STATUS) == 2) {
                                toast("您的认证资料正在审核中，请等待审核通过后再试！")
                            } else {
                                startActivityForResult<RealNameCertificationActivity>(AppConstants.RequestCodes.REAL_NAME_CERTIFICATION)
                            }
                        }
                    } else {
                        // Started without a request code, so finishing the binding screen brings
                        // no result back to this fragment; the user has to tap scan again.
                        activity.startActivity<BindPhoneActivity>()
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the superclass; no view references or subscriptions are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
