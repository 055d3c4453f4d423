/*
 * Reports that a bike would not unlock. Four check buttons share one listener that keeps problems
 * in step with what is ticked. The scan button opens QR1Activity with request code 2, and
 * onActivityResult copies its "num" extra into the bike number field. Submit checks both inputs,
 * joins the problems and sends them with the USER_ID.
 */
package com.beldatia.bike.ui.services

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.CompoundButton
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.home.QR1Activity
import com.beldatia.bike.utils.AppConstants
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_bike_unable_unlock.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 无法开锁：输入或扫描车辆编号，勾选问题后提交。
 */
class BikeUnableUnlockActivity : TitleActivity() {

    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    /**
     * Labels of the ticked boxes, in the order they were ticked. Unticking a box removes the first
     * equal label.
     */
    private val problems = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bike_unable_unlock)
        setTitle("无法开锁")
        val listener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
            if (isChecked) problems.add(button.text.toString()) else problems.remove(button.text.toString())
        }
        listOf(rbtn1, rbtn2, rbtn3, rbtn4).forEach { it.setOnCheckedChangeListener(listener) }

        tv_scan.setOnClickListener {
            startActivityForResult<QR1Activity>(2)
        }

        action_submit.setOnClickListener {
            val bikeNum = et_bikeCode.text.toString()
            if (TextUtils.isEmpty(bikeNum)) {
                toast("车辆编号不能为空！")
            } else if (problems.isEmpty()) {
                toast("请选择一种问题吧！")
            } else {
                // 问题以 ";" 结尾连接，与故障上报相同
                val problemText = problems.joinToString("") { "$it;" }
                // For example, problems [A, B] are sent as "A;B;", with each label ending in a
                // semicolon.
                showLoading()
                HttpManager.bikeUnableOpenLock(userId, bikeNum, problemText).subscribe(object : ResultDataSubscriber<JsonObject>(this@BikeUnableUnlockActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        // onBackPressed closes the screen after the toast without setting a
                        // result.
                        onBackPressed()
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful scan with request code 2 fills the field; a cancelled scan keeps what
        // was typed.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            et_bikeCode.setText(data.getStringExtra("num"))
        }
    }
}
