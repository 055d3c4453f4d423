/*
 * Shows activities on two swipeable tabs: a FragmentPagerAdapter creates one ActiveFragment per
 * page from its index, and TabLayout takes the tab labels from the titles array.
 */
package com.beldatia.bike.ui.active

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.beldatia.bike.R
import com.beldatia.bike.fragment.active.ActiveFragment
import kotlinx.android.synthetic.main.activity_active.*

/**
 * 活动列表：俱乐部活动、乐友活动两页，每页一个 ActiveFragment
 */
class ActiveActivity : TitleActivity() {

    private val titles = arrayOf("俱乐部活动", "乐友活动")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active)
        setTitle("活动")
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The page index goes to ActiveFragment.instance, so index 0 pairs with the first
            // title and index 1 with the second.
            override fun getItem(position: Int): Fragment = ActiveFragment.instance(position)
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int) = titles[position]
        }
        // Called after the adapter is set, so the tabs read their labels from getPageTitle and
        // switch pages together with the ViewPager.
        tabLayout.setupWithViewPager(viewPager)
    }
}
