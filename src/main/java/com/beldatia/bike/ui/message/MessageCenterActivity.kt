package com.beldatia.bike.ui.message

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.beldatia.bike.R
import com.beldatia.bike.messagecenter.MessageFragment
import com.beldatia.bike.messagecenter.NoticeFragment
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.activity_message_center.*
import org.jetbrains.anko.textColor

class MessageCenterActivity : BaseActivity() {

    private val mess: Int by lazy {
        intent.getIntExtra("mess",0)
    }
    private val notice: Int by lazy {
        intent.getIntExtra("notice",0)
    }
    inner class MessagePagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        val titles: ArrayList<String> = arrayListOf("平台公告", "系统消息")

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> NoticeFragment.instance()
                else -> MessageFragment.instance()
            }
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        StatusBarUtil.setStatusBar(this, true, titleBar)
        titleBar.setTitle("消息中心")
        titleBar.titleView.textColor = Color.WHITE
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        mViewPager.adapter = MessagePagerAdapter()
        mTabLayout.setupWithViewPager(mViewPager)
        SPUtils.instance().put(AppConstants.SpKeys.unreadMessageKey(), false).commit()
        refreshMess(mess)
        refreshNotice(notice)
    }

    fun refreshMess(mess:Int){
        if(mess==2){
            tv_unReadMsg1.visibility = View.VISIBLE
        }else{
            tv_unReadMsg1.visibility = View.GONE
        }
    }
    fun refreshNotice(notice:Int){
        if(notice==2) {
            tv_unReadMsg.visibility = View.VISIBLE
        }else{
            tv_unReadMsg.visibility = View.GONE
        }
    }
}
