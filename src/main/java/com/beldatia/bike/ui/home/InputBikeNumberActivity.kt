/*
 * Lets the user type a bike number in place of scanning; the choice goes back to the caller only
 * through the result code.
 */
package com.beldatia.bike.ui.home

import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.beldatia.bike.R
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_input_bike_number.*
import org.jetbrains.anko.toast

/**
 * 手动输入车辆编号：与扫码相同，以 OPEN_LOCK 带 "number" 返回首页；“扫码开锁”以 SCAN 返回。
 */
class InputBikeNumberActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_bike_number)
        setTitle("输入车辆编号")
        action_submit.setOnClickListener {
            val number = et_number.text.toString().trim()
            if (number.isEmpty()) {
                toast("请输入车辆编号")
                return@setOnClickListener
            }
            // Same result code and "number" extra that a successful scan returns, so the caller
            // handles both the same way.
            setResult(AppConstants.RequestCodes.OPEN_LOCK, Intent().putExtra("number", number))
            finish()
        }
        action_scan.setOnClickListener {
            // SCAN with no data asks the caller to open the scanner.
            setResult(AppConstants.RequestCodes.SCAN)
            finish()
        }
    }
}
