/*
 * Builds one tab per shop category returned by the server. The classifies list is filled in
 * onSuccess, and only then is the ViewPager adapter created. Each page's fragment gets that
 * category's "id", and its tab label is the "name" field. Until the request succeeds, the pager
 * has no adapter.
 */
package com.beldatia.bike.ui.nearby

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.fragment.nearby.NearbyFragment
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_nearby.*

/**
 * 附近：按网点分类分页，每个分类一个 NearbyFragment
 */
class NearbyActivity : TitleActivity() {

    // A null result leaves this list empty, and the pager then shows no tabs.
    private val classifies = ArrayList<JsonObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby)
        setTitle("附近")
        showLoading()
        HttpManager.getShopClassifyList().subscribe(object : ResultDataSubscriber<ArrayList<JsonObject>>(this@NearbyActivity) {
            override fun onSuccess(msg: String?, data: ArrayList<JsonObject>?) {
                classifies.clear()
                data?.let { classifies.addAll(it) }
                mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                    override fun getItem(position: Int): Fragment = NearbyFragment.instance(classifies[position].optString("id"))

                    override fun getCount(): Int = classifies.size

                    override fun getPageTitle(position: Int): CharSequence = classifies[position].optString("name")
                }
                // This runs after the adapter is set, so the tabs pick up the category names.
                mTabLayout.setupWithViewPager(mViewPager)
            }
        })
    }
}
