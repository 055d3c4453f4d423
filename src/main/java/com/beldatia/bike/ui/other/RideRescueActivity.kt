/*
 * Runs the ride-rescue request screen: it loads rescue items and a red-packet balance from the
 * server, lets the user pick one item, optionally apply the balance, and set an address, then
 * creates an order and pays for it. Address comes from a one-shot location fix or from the search
 * screen. Item selection and the coupon toggle both call calAll, which recomputes totalPrice and
 * the footer. The pay button checks its inputs, then runs getPay, createRescueOrder, getPayInfo
 * and PayUtil in that order. An Alipay result comes back through handleMessage, which posts a
 * PayAction; the RxBus subscriber then sets the result and shows the tip dialog.
 */
package com.beldatia.bike.ui.other

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import cn.sinata.xldutils_kotlin.helpers.optDouble
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.rx.RxBus
import cn.sinata.xldutils_kotlin.rx.RxSubscriber
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.help.Tip
import com.google.gson.JsonObject
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.beldatia.bike.R
import com.beldatia.bike.adapter.RideRescueAdapter
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.MessageDialog
import com.beldatia.bike.model.PayAction
import com.beldatia.bike.model.PayInfo
import com.beldatia.bike.model.PayResult
import com.beldatia.bike.model.Rescue
import com.beldatia.bike.model.RideRescue
import com.beldatia.bike.ui.home.SearchAddressActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.PayUtil
import kotlinx.android.synthetic.main.activity_ride_rescue.*
import kotlinx.android.synthetic.main.footer_ride_rescue.view.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Implements Handler.Callback so the lazy handler sends Alipay SDK messages to handleMessage.
 */
class RideRescueActivity : TitleActivity(),Handler.Callback {

    /**
     * Inflated with mRecyclerView only for layout params and not attached. The adapter shows it as
     * the footer, and calAll, getData and the listeners update its views directly.
     */
    private val footerView by lazy{ layoutInflater.inflate(R.layout.footer_ride_rescue,mRecyclerView, false)}
    /**
     * Holds a reference to mRescues, so getData refreshes the list by changing mRescues and
     * notifying the adapter.
     */
    private val adapter by lazy { RideRescueAdapter(mRescues) }
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    private val orderNum by lazy { intent.getStringExtra("orderNum") }  //订单号

    private val handler by lazy {
        Handler(this)
    }
    private val locationClient by lazy {
        AMapLocationClient(applicationContext)
    }
    /**
     * redMoney is the server balance, price is the selected item's money, and totalPrice is price
     * minus any applied balance, never below 0. payType 1 means Alipay, 2 means WeChat, and -1
     * means no method chosen; it starts at 2.
     */
    private var redMoney = 0.0
    private var price = 0.0
    private var totalPrice = 0.0
    private var selectedRescue: Rescue? = null
    private var payType = 2
    private var address: String? = ""

    //救援项目列表
    private val mRescues = ArrayList<Rescue>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_rescue)
        setTitle("骑行救援")

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        //分隔线
        mRecyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .color(ContextCompat.getColor(this, R.color.dividing_line_color))
                        .size(1)
                        .build()
        )
        //头部部分
        val headerView = layoutInflater.inflate(R.layout.header_ride_rescue, mRecyclerView, false)
        adapter.addHeaderView(headerView)
        //腳部部分
        adapter.setFooterView(footerView)
        // Only one item is kept as selectedRescue. Its price feeds calAll right away.
        adapter.setOnSelectListener {
            selectedRescue = if (it.isSelected) it else null
            // Deselecting an item sets price back to 0 so the total drops, and clears
            // selectedRescue.
            price = if (it.isSelected) it.money!! else 0.0
            calAll()
        }

        // The pay view reports the chosen method code, which is stored for the checks and for
        // getPayInfo.
        footerView.payView.setOnPayClickListener {
            payType = it
        }
        //优惠券
        footerView.tv_coupons.setOnClickListener {
            //上一次的点击状态
            val state = it.isSelected
            // The view's selected state is the only flag that the balance is applied. calAll and
            // getPay both read it.
            it.isSelected = !state
            calAll()
        }

        footerView.tv_address.setOnClickListener {
            startActivityForResult<SearchAddressActivity>(1)
        }

        // The checks run in order: item, then address, then pay method, then app support, then
        // agreement. The first one that fails shows a toast and stops.
        action_pay.setOnClickListener {
            if(selectedRescue == null){
                toast("请选择救援项目")
                return@setOnClickListener
            }
            if(TextUtils.isEmpty(address)){
                toast("请选择救援地")
                return@setOnClickListener
            }
            // A payment method and app are only needed when something is left to pay. A total
            // covered by the balance skips both checks.
            if(payType == -1 && totalPrice > 0){
                toast("请选择支付方式")
                return@setOnClickListener
            }

            if (totalPrice > 0) {
                if (payType == 1) {
                    if (!PayUtil.checkAliPayState(this)) {
                        toast("请先安装支付宝或使用其他支付方式")
                        return@setOnClickListener
                    }
                }else if (payType == 2) {
                    // The WeChat API is set up before checking support, because checkSupportWeChat
                    // runs right after it.
                    PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
                    if (!PayUtil.checkSupportWeChat(this)) {
                        toast("请先安装微信或使用其他支付方式")
                        return@setOnClickListener
                    }
                }
            }

            if(!footerView.payView.isAgreed()){
                toast("请先阅读并同意云彩帮支付声明！")
                return@setOnClickListener
            }
            getPay()
        }

        // Starts the total at zero. The first three characters are colored and sized 14, the same
        // styling calAll uses.
        tv_all_price.text = SpanBuilder("合计:¥0")
                .color(this, 0, 3, R.color.textColor).size(0, 3, 14)
                .build()

        // Any PayAction posted on RxBus ends the flow here. It marks the activity RESULT_OK and
        // shows the waiting dialog, whose confirm button finishes the activity.
        RxBus.get().toFlowable(PayAction::class.java).subscribe(object :RxSubscriber<PayAction>(this){
            override fun onNext(action: PayAction) {
                log(this, "-------" + action.content)
                setResult(Activity.RESULT_OK)
                showTipDialog()
            }
        })

        // Single high-accuracy fix with address decoding, so the footer can show a readable
        // address.
        val option = AMapLocationClientOption()
        option.isNeedAddress = true
        option.isOnceLocation = true
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationClient.setLocationOption(option)
        locationClient.setLocationListener(object :AMapLocationListener{
            override fun onLocationChanged(location: AMapLocation?) {
                location?.apply {
                    // The located address is the default and fills the footer. A manual choice
                    // stops the location, so a later fix cannot overwrite it.
                    this@RideRescueActivity.address = this.address
                    footerView.tv_address.text = this@RideRescueActivity.address
                    locationClient.stopLocation()
                }

            }

        })
        locationClient.startLocation()

        showLoading()
        getData()

    }

    /**
     *  获取救援项目
     * */
    private fun getData(){
        // Replaces mRescues with the server list. The coupon label shows the full balance until
        // calAll narrows it.
        HttpManager.getRescues(userId)
                .subscribe(object :ResultDataSubscriber<RideRescue>(this@RideRescueActivity){
                    override fun onSuccess(msg: String?, t: RideRescue?) {
                        mRescues.clear()
                        t?.let {
                            it.rescueList?.run {
                                mRescues.addAll(this)
                            }
                            redMoney = it.redMoney
                            footerView.tv_coupons.text = String.format("¥%.2f", redMoney)
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * 订单提示语
     * */
    private fun showTipDialog() {
        val dialog = MessageDialog("请原地等待救援，不要关闭软件，工作人员将与您取得联系。")
        val params = Bundle()
        params.putString("left", "我知道了")
        dialog.arguments = params
        dialog.show(supportFragmentManager, "tip")
        dialog.setOnSureClickListener {
            finish()
        }
    }

    private fun getPay() {
        var useMoney = 0.0 //使用的红包金额
        if (footerView.tv_coupons.isSelected) {
            //优惠券可用，判断使用的红包金额是不是大于所需的
            useMoney = if (redMoney > price) price else redMoney
        }
        val money = useMoney
        showLoading()
        val rescueId = selectedRescue!!.id
        // address!! relies on the pay button having already rejected an empty address. totalPrice
        // is the value from the last calAll.
        HttpManager.createRescueOrder(userId, rescueId, money, totalPrice, address!!)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@RideRescueActivity) {

                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            // A server price of 0 or less means nothing is left to pay. The order
                            // is done without calling getPayInfo.
                            if (it.optDouble("price") <= 0) {
                                toast(msg.toString())
                                setResult(Activity.RESULT_OK)
                                showTipDialog()
                                return
                            }
                            val orderNum = it.optString("orderNum")
                            getPayInfo(orderNum, money)
                        }
                    }
                })
    }

    /**
     * 获取支付信息
     *
     * @param orderNo 订单编号
     * @param money   使用的优惠金额
     */
    private fun getPayInfo(orderNo: String?, money: Double) {
        showLoading()
        // Sends the same payType and totalPrice the user saw, along with the applied balance.
        HttpManager.getPayInfo(userId, payType, money, orderNo, totalPrice, 6)
                .subscribe(object : ResultDataSubscriber<PayInfo>(this@RideRescueActivity) {
                    override fun onSuccess(msg: String?, t: PayInfo?) {
                        t?.run {
                            // Any payType other than 1 goes to WeChat.
                            if (payType == 1) { //支付宝
                                PayUtil.aliPay(this@RideRescueActivity, t.orderInfo, handler)
                            } else {//微信
                                PayUtil.weChatPay(t)
                            }
                        }
                    }

                })
    }

    private fun calAll(){

        // For example, price 10 and redMoney 3 gives 7. Price 2 and redMoney 5 gives -3, which is
        // clamped to 0 on the next line.
        totalPrice = if (footerView.tv_coupons.isSelected) price - redMoney else price

        if (totalPrice < 0) totalPrice = 0.0

        // The label shows the amount that would be deducted. When the total is 0 it shows the full
        // price; otherwise it shows min(price, redMoney).
        if(totalPrice <= 0){
            footerView.tv_coupons.text = String.format("¥%.2f",price)
        }else{
            val sub = if(price > redMoney) redMoney else price
            footerView.tv_coupons.text = String.format("¥%.2f",sub)
        }
        // Pay options are hidden only when the balance is applied and covers the whole price. In
        // every other case they are shown.
        if (footerView.tv_coupons.isSelected) {
            //如果优惠券激活，用优惠后价格为0可免单
            if (totalPrice <= 0) {
                footerView.payView.hidePayWays()
                footerView.tv_pay_type.visibility = View.GONE
            } else {  //优惠券激活了，但是价格不为0
                footerView.payView.showPayWays()
                footerView.tv_pay_type.visibility = View.VISIBLE
            }
        } else {
            footerView.payView.showPayWays()
            footerView.tv_pay_type.visibility = View.VISIBLE
        }
        val t = String.format("合计:¥%.2f",totalPrice)
        tv_all_price.text = SpanBuilder(t).color(this,0,3,R.color.textColor).size(0,3,14).build()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the SearchAddressActivity launch. Stopping location keeps a late
        // fix from overwriting the chosen address.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            address = (data.getParcelableExtra("data") as Tip).name
            footerView.tv_address.text = address
            locationClient.stopLocation()
        }
    }

    override fun onDestroy() {
        // Releases the location client before the activity goes away.
        locationClient.onDestroy()
        super.onDestroy()
    }

    override fun handleMessage(msg: Message?):Boolean {
        // Only SDK_PAY_FLAG messages are handled. Status "9000" posts PAY_SUCCESS, which the RxBus
        // subscriber in onCreate picks up; "8000" only shows a pending toast.
        if (msg?.what == PayUtil.SDK_PAY_FLAG) {
            val str = msg.obj as String
            val result = PayResult(str)
            val resultStatus = result.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                toast("支付成功")
                RxBus.get().post(PayAction(AppConstants.PayActions.PAY_SUCCESS))
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    toast("支付结果确认中")
                } else {
                    toast("支付失败")
                }
            }
        }
        // Returns true for every message, so the Handler never uses its own handling.
        return true
    }

}
