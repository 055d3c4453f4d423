/*
 * Shows the signed-in user's profile screen: an avatar header with name, VIP level and three
 * counters above a two-tab pager. onCreate wires the views, shows zeroed counters and calls
 * getData, which loads the user for the ID stored in SPUtils. The result is kept in mUserInfo,
 * copied into preferences and the header by refreshUI, and then announced to every registered
 * OnDataLoadListener. Tapping the avatar runs pick, then crop (request codes 0 and 1), then
 * modifyHeadImage's upload. When the profile fragment calls onChanged, the whole fetch runs again.
 */
package com.beldatia.bike.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.MenuItem
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.SpanBuilder
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.google.gson.JsonObject
import com.share.utils.ShareUtils
import com.beldatia.bike.R
import com.beldatia.bike.api.ApiEndpoints
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.fragment.mine.UserCommentsFragment
import com.beldatia.bike.fragment.mine.UserInfoFragment
import com.beldatia.bike.model.UserInfo
import com.beldatia.bike.utils.OnDataLoadListener
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.cropImage
import com.beldatia.bike.utils.toImageUri
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.io.File
import java.util.ArrayList

class UserInfoActivity : BaseActivity(), UserInfoFragment.OnDataChangeListener {
    /**
     * The ID is read from preferences only once, on first use, so later changes to that preference
     * are not seen by this activity.
     */
    private val userId by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }
    /**
     * Stays null until the first getData call succeeds, and is replaced on each later success.
     */
    var mUserInfo: UserInfo? = null
    /**
     * Called in insertion order after every successful fetch; duplicates are not filtered, so a
     * listener added twice fires twice.
     */
    private val listeners by lazy { ArrayList<OnDataLoadListener>() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        StatusBarUtil.setStatusBar(this, true, toolbar)
        // Only on API 19 exactly is the toolbar height forced to 100dp; every other version keeps
        // the layout's height.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            toolbar.layoutParams.height = dip(100)
            toolbar.requestLayout()
        }
        mViewPager.adapter = UserInfoPageAdapter()
        mTabLayout.setupWithViewPager(mViewPager)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        cardHead.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(0)
        }
        action_share.setOnClickListener {
            ShareUtils.share(this, "在美丽的风景中，骑一台美丽的车子去感受，心有多远，带你走多远", "我已加入示例骑行俱乐部，你呢？", ApiEndpoints.SHARE_URL)
        }
        // Placeholders until data arrives, for example "0\n骑行次数" and "0.0\n骑行公里".
        setCountUI(0, 0f, 0)
        showLoading()
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // 0: photo picked, goes on to cropping; 1: cropped image ready for upload
            when (requestCode) {
                0 -> {
                    data?.let {
                        val path = it.getStringExtra(SelectPhotoDialog.PATH)
                        cropImage(path, 1, 1)
                    }
                }
                1 -> {
                    data?.let {
                        val path = it.getStringExtra("path")
                        modifyHeadImage(File(path))
                    }
                }
            }
        }
    }

    private fun getData() {
        // This subscriber reacts only to success, so a failed request leaves mUserInfo and the
        // listeners untouched.
        HttpManager.getUserInfo(userId).subscribe(object : ResultDataSubscriber<UserInfo>(this@UserInfoActivity) {
            override fun onSuccess(msg: String?, data: UserInfo?) {
                mUserInfo = data
                refreshUI()
                listeners.forEach {
                    it.onDataLoad()
                }
            }
        })
    }

    private fun refreshUI() {
        mUserInfo?.let {
            // Certification counts as complete only when realNameAuthStatus equals 3. The non-null
            // assertions on this chain and on the counters below throw if the server omits any of
            // those fields.
            SPUtils.instance().put(AppConstants.SpKeys.IS_CERTIFIED, it.realNameAuthStatus == 3)
                    .put(AppConstants.SpKeys.CERTIFICATION_STATUS, it.realNameAuthStatus!!)
                    .put(AppConstants.SpKeys.DEPOSIT_STATUS, it.depositStatus!!)
                    .put(AppConstants.SpKeys.WX_OPEN_ID, it.wxOpenID!!)
                    .put(AppConstants.SpKeys.wxName, it.wxName!!)
                    .put(AppConstants.SpKeys.wxImgUrl, it.wxImgUrl!!)
                    .commit()
            SPUtils.instance().put(AppConstants.SpKeys.PHONE, it.phone).commit()
            headView.setImageURI(it.headPortraitUrl.toImageUri())
            tv_vip_level.text = it.vipGrade.toString()
            tv_name.text = it.nickName
            // tv_name is selected only when sex is 2, so its selector styling depends on that
            // value.
            tv_name.isSelected = it.sex == 2
            setCountUI(it.bicycleCount!!, it.cumuCycCount!!, it.activityNum!!)
        }
    }

    /**
     * Each label is the last four characters, recoloured and set to size 12. For example, rCount
     * 12 gives "12\n骑行次数" (length 7), which spans 3 to 7. The mileage is rounded to one decimal,
     * so 5.26 shows as "5.3".
     */
    private fun setCountUI(rCount: Int, rMile: Float, jCount: Int) {
        val s1 = String.format("%s\n骑行次数", rCount)
        tv_ride_count.text = SpanBuilder(s1).color(this, s1.length - 4, s1.length, R.color.textColor66).size(s1.length - 4, s1.length, 12).build()
        val s2 = String.format("%.1f\n骑行公里", rMile)
        tv_ride_mile.text = SpanBuilder(s2).color(this, s2.length - 4, s2.length, R.color.textColor66).size(s2.length - 4, s2.length, 12).build()
        val s3 = String.format("%s\n参加活动", jCount)
        tv_join_act_count.text = SpanBuilder(s3).color(this, s3.length - 4, s3.length, R.color.textColor66).size(s3.length - 4, s3.length, 12).build()
    }

    private fun modifyHeadImage(file: File) {
        showLoading()
        // The upload's returned path is kept here so onSuccess can save it, because the subscriber
        // only receives the update call's JsonObject.
        var path = ""
        // The profile update runs only after the upload emits a path; an upload error ends the
        // chain before updateUserInfo is called.
        Flowable.just(file)
                .flatMap {
                    HttpManager.uploadFile(this, it)
                }
                .flatMap {
                    path = it
                    HttpManager.updateUserInfo(userId, headImage = it)
                }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@UserInfoActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg.toString())
                        // The avatar is shown from the local file, while the preference stores the
                        // uploaded path.
                        headView.setImageURI(Uri.fromFile(file))
                        SPUtils.instance().put(AppConstants.SpKeys.avatarKey(), path).commit()
                    }

                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onChanged() {
        // Refetches the full user without showLoading, then notifies the listeners again.
        getData()
    }

    fun addDataLoadListener(listener: OnDataLoadListener) {
        listeners.add(listener)
    }

    fun removeDataLoadListener(listener: OnDataLoadListener) {
        listeners.remove(listener)
    }

    /**
     * There are two pages, because getCount follows the length of titles; the else branch only
     * guards positions outside that range.
     */
    inner class UserInfoPageAdapter : FragmentPagerAdapter(supportFragmentManager) {
        private val titles = arrayOf("个人资料", "乐友评论")
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> UserInfoFragment.newInstance()
                1 -> UserCommentsFragment.instance(userId)
                else -> UserInfoFragment.newInstance()
            }
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
