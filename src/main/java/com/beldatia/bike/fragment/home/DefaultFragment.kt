/*
 * Explains the ride-area limit and lets the user continue by opening OpenLockActivity for the
 * scanned bike number in show-scope mode. On an unlock result it switches the host MainActivity to
 * page 1; cancel asks MainActivity to refresh.
 */
package com.beldatia.bike.fragment.home

import android.content.Intent
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import com.beldatia.bike.R
import com.beldatia.bike.ui.home.MainActivity
import com.beldatia.bike.ui.home.OpenLockActivity
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.fragment_default.*
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 限制区域：扫到的车辆只能在地图上画出的区域（参数 "scope"）内骑行。可以继续用车（按限制区域开锁），
 * 或取消回到首页。
 */
class DefaultFragment : BaseFragment() {

    override fun contentViewId(): Int = R.layout.fragment_default

    override fun onFirstVisibleToUser() {
        tv_tips.text = "该车辆只能在地图所示的区域内骑行，驶出区域将加收费用"
        action_submit.setOnClickListener {
            // Request code 40 must match the check in onActivityResult; number is null when the
            // argument is absent.
            startActivityForResult<OpenLockActivity>(40, "number" to arguments?.getString("number"),
                    "code" to AppConstants.RequestCodes.SHOW_SCOPE)
        }
        action_cancel.setOnClickListener {
            (activity as? MainActivity)?.refresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, or a host that is not MainActivity, leaves the page unchanged.
        if (requestCode == 40 && resultCode == AppConstants.RequestCodes.OPEN_LOCK) {
            (activity as? MainActivity)?.changeFragment(1) {}
        }
    }
}
