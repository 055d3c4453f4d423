/*
 * Shows the signed-in user's credit score screen. On create it styles the title bar and links
 * three labels to the credit rules web page, the credit history list and the negative records
 * list. It then shows a loading state and requests the score. A non-null JSON response fills the
 * score, the ranking line, the score change and the evaluation time, while a null response leaves
 * the views as the layout set them.
 */
package com.beldatia.bike.ui.mine

import android.graphics.Color
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optBoolean
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.other.WebViewExActivity
import com.beldatia.bike.utils.AppConstants
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_my_credit.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 *说明:我的信用页
 */
class MyCreditActivity : BaseActivity() {
    /**
     * Read from preferences only once, on first access inside loadCredit, so a stored id changed
     * later is not seen by this instance.
     */
    private val userId by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_credit)

        StatusBarUtil.setStatusBar(this, true, titleBar)
        titleBar.setTitle("我的信用")
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)

        //信用规则
        tv_credit_rules.setOnClickListener {
            // The rules page is shown in the shared web view screen, which receives its address
            // and title as the "url" and "title" extras.
            startActivity<WebViewExActivity>("url" to ApiEndpoints.APP_TEXT_8_URL, "title" to "信用规则")
        }
        //信用历史
        tv_credit_history.setOnClickListener {
            startActivity<MyCreditHistoryActivity>()
        }
        //负面记录
        tv_negative_records.setOnClickListener {
            startActivity<NegativeRecordsActivity>()
        }

        showLoading()
        loadCredit()
    }

    /**
     * 请求信用分
     */
    private fun loadCredit() {
        HttpManager.myCredit(userId).subscribe(object : ResultDataSubscriber<JsonObject>(this@MyCreditActivity) {
            override fun onSuccess(s: String?, t: JsonObject?) {
                // When the data object is null, no view is updated and the layout defaults stay
                // visible.
                t?.run {
                    //信用分
                    val creditScore = optString("creditScore")
                    tv_credit_number.text = creditScore
                    //排名
                    if (optBoolean("rankingList")) {
                        val number = optInt("number")
                        tv_credit_state.text = "上月信用增长排行榜${number}位"
                    } else {
                        tv_credit_state.text = "上月信用增长未进入排行榜"
                    }
                    //增长分数
                    tv_changed_number.text = "信用分${optString("credit")}"
                    //评估时间
                    tv_time.text = "评估时间:${optString("evaluationTime")}"
                }
            }
        })
    }
}
