/*
 * Profile page for another user, identified by the "id" extra. It builds three tabs, loads that
 * user's avatar and nickname, and lets the viewer post a comment about them. comment checks the
 * stored login flag first, then sends the stored USER_ID as author and id as the target.
 */
package com.beldatia.bike.ui.mine

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.fragment.active.ActiveFragment
import com.beldatia.bike.fragment.mine.UserCommentsFragment
import com.beldatia.bike.model.UserInfo
import com.beldatia.bike.ui.other.LoginActivity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri
import kotlinx.android.synthetic.main.activity_user_main.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 乐友主页："id" 为乐友的用户 id：头像昵称，TA 发布的活动、与我共同参与的活动，给 TA 写评论
 */
class UserMainActivity : TitleActivity() {

    private val id by lazy { intent.getStringExtra("id") }
    /**
     * Three titles give three pages. getItem maps position 2 to UserCommentsFragment, and
     * positions 0 and 1 to ActiveFragment with -2 and -1 respectively, each with the same user id.
     */
    private val titles = arrayOf("TA发布的活动", "共同参与的活动", "TA收到的评价")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_main)
        setTitle("乐友主页")
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment =
                    if (position == 2) UserCommentsFragment.instance(id) else ActiveFragment.instance(if (position == 0) -2 else -1, id)
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int) = titles[position]
        }
        tabLayout.setupWithViewPager(viewPager)
        action_send.setOnClickListener { comment() }
        HttpManager.getUserInfo(id).subscribe(object : ResultDataSubscriber<UserInfo>(this@UserMainActivity) {
            override fun onSuccess(msg: String?, data: UserInfo?) {
                headView.setImageURI(data?.headPortraitUrl.toImageUri())
                tv_name.text = data?.nickName
            }
        })
    }

    private fun comment() {
        // When the user is not logged in, this opens LoginActivity for a result and drops the
        // attempt. The typed comment stays in the field, so the user taps send again after logging
        // in.
        if (!SPUtils.instance().getBoolean(AppConstants.SpKeys.IS_LOGIN)) {
            startActivityForResult<LoginActivity>(AppConstants.RequestCodes.LOGIN)
            return
        }
        // The text is trimmed, so whitespace-only input counts as empty.
        val content = et_comment.text.toString().trim()
        if (content.isEmpty()) {
            toast("评论内容不能为空！")
            return
        }
        showLoading()
        HttpManager.addUserComment(SPUtils.instance().getString(AppConstants.SpKeys.USER_ID), id, content)
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@UserMainActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast("评论成功")
                        // The field is cleared only on success, which keeps the text for a retry
                        // after a failed request.
                        et_comment.setText("")
                    }
                })
    }
}
