/*
 * Hosts two tabs in a ViewPager. Position 0 builds MyActiveJoinedFragment and every other position
 * builds MyActivePublishedFragment, with tab labels taken from titles through setupWithViewPager.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import com.beldatia.bike.R
import com.beldatia.bike.fragment.mine.MyActiveJoinedFragment
import com.beldatia.bike.fragment.mine.MyActivePublishedFragment
import kotlinx.android.synthetic.main.activity_active.*

/**
 * 我的活动：我参与的、我发布的两页
 */
class MyActivesActivity : TitleActivity() {

    // Its size sets the page count, so a new tab needs both an entry here and a branch in getItem.
    private val titles = arrayOf("我参与的", "我发布的")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active)
        setTitle("我的活动")
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment =
                    if (position == 0) MyActiveJoinedFragment.instance(0) else MyActivePublishedFragment.instance(1)
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int) = titles[position]
        }
        tabLayout.setupWithViewPager(viewPager)
    }
}
