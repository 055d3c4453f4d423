/*
 * Shows one shop's detail. onCreate requests it by the "id" extra, using an empty string when the
 * extra is absent. show fills the views, keeps the phone number for the call button, and builds
 * plain TextView rows for goods and services through addNames.
 */
package com.beldatia.bike.ui.nearby

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.callPhone
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.model.Shop
import com.beldatia.bike.utils.toImageUri
import kotlinx.android.synthetic.main.activity_nearby_detail.*

/**
 * 网点详情："id" 为网点 id：图片、商品、便民服务、温馨提示和距离
 */
class NearbyDetailActivity : TitleActivity() {

    private val id by lazy { intent.getStringExtra("id") ?: "" }
    // Null until show runs. The phone label's click dials whatever value is stored here.
    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_detail)
        setTitle("网点详情")
        tv_phone.setOnClickListener {
            callPhone(phone)
        }
        showLoading()
        HttpManager.getShopDetail(id).subscribe(object : ResultDataSubscriber<Shop>(this@NearbyDetailActivity) {
            override fun onSuccess(msg: String?, data: Shop?) {
                data?.let { show(it) }
            }
        })
    }

    private fun show(shop: Shop) {
        phone = shop.phone
        imageView.setImageURI(shop.imgUrl.toImageUri())
        iv_detail.setImageURI(shop.detailImgUrl.toImageUri())
        tv_name.text = shop.name
        tv_address.text = shop.address
        tv_distance.text = shop.getDistanceStr()
        tv_time.text = String.format("营业时间:%s-%s", shop.startTime, shop.endTime)
        tv_phone.text = shop.phone
        tv_content.text = shop.content
        tv_recommend.text = shop.recommend
        addNames(ll_goods, shop.goodsList!!.map { it.name })
        addNames(ll_services, shop.provideList!!.map { it.name })
    }

    private fun addNames(layout: LinearLayout, names: List<String?>) {
        // Removing the old rows first lets show run more than once without doubling the list.
        layout.removeAllViews()
        names.forEach {
            layout.addView(TextView(this).apply { text = it })
        }
        // An empty list hides the whole container; for example, a shop with no services shows no
        // services block at all.
        layout.visibility = if (names.isEmpty()) View.GONE else View.VISIBLE
    }
}
