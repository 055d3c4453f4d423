/*
 * Renders the user info held by the UserInfoActivity host and re-renders whenever the host reports
 * a load. It does this through the OnDataLoadListener it registers in onActivityCreated and
 * removes in onDestroyView. Edit actions open screens with request codes 1 to 4, and their results
 * are passed back to the host as a change so that it reloads.
 */
package com.beldatia.bike.fragment.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import com.beldatia.bike.R
import com.beldatia.bike.dialog.EditUserNameDialog
import com.beldatia.bike.ui.mine.UserInfoActivity
import com.beldatia.bike.ui.other.MyDepositActivity
import com.beldatia.bike.ui.other.MyPhoneActivity
import com.beldatia.bike.ui.other.UnBindWeChatActivity
import com.beldatia.bike.utils.OnDataLoadListener
import kotlinx.android.synthetic.main.fragment_user_info.*
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 个人资料：昵称、性别、手机号、微信、押金，取自 UserInfoActivity 加载的用户信息；
 * 修改后通知宿主重新加载。
 */
class UserInfoFragment : BaseFragment(), OnDataLoadListener {

    companion object {
        fun newInstance(): UserInfoFragment = UserInfoFragment()
    }

    /**
     * 资料有改动，宿主重新加载用户信息
     */
    interface OnDataChangeListener {
        fun onChanged()
    }

    /**
     * The hard cast means this fragment must be hosted by UserInfoActivity; otherwise the first
     * use throws.
     */
    private val host by lazy { activity as UserInfoActivity }

    override fun contentViewId(): Int = R.layout.fragment_user_info

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        host.addDataLoadListener(this)
        action_nick.setOnClickListener { startActivityForResult<EditUserNameDialog>(1, "nick" to host.mUserInfo?.nickName) }
        action_phone.setOnClickListener { startActivityForResult<MyPhoneActivity>(2) }
        action_wechat.setOnClickListener {
            // 已绑定微信才能解绑
            if (!host.mUserInfo?.wxOpenID.isNullOrEmpty()) {
                startActivityForResult<UnBindWeChatActivity>(3)
            }
        }
        action_deposit.setOnClickListener {
            // 押金状态 2：已缴纳，可以退押金
            host.mUserInfo?.takeIf { it.depositStatus == 2 }?.let {
                startActivityForResult<MyDepositActivity>(4, "money" to it.depositMoney)
            }
        }
        // Called once directly so that data the host loaded before registration still shows.
        onDataLoad()
    }

    override fun onDataLoad() {
        val info = host.mUserInfo ?: return
        tv_nick.text = info.nickName
        // Only 2 shows 女; any other value, including an unset one, shows 男.
        tv_sex.text = if (info.sex == 2) "女" else "男"
        tv_phone.text = info.phone
        tv_wechat.text = info.wxName
        tv_deposit.text = String.format("%.2f元", info.depositMoney)
    }

    /**
     * A RESULT_OK from the nickname editor (1) notifies the host, and so does any return from the
     * phone screen (2). A canceled return from codes 1, 3 or 4 does not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 更换手机号的页面不返回结果，从它回来也重新加载
        if (resultCode == Activity.RESULT_OK || requestCode == 2) {
            (activity as? OnDataChangeListener)?.onChanged()
        }
    }

    override fun onDestroyView() {
        host.removeDataLoadListener(this)
        super.onDestroyView()
    }
}
