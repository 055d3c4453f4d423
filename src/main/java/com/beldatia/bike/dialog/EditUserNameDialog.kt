/*
 * Dialog-styled activity that edits the user's nickname, prefilled from the "nick" intent extra.
 * On confirm it checks the text and sends it through HttpManager.updateUserInfo. On success it
 * saves the name locally and returns RESULT_OK to the caller.
 */
package com.beldatia.bike.dialog

import android.app.Activity
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.DialogActivity
import cn.sinata.xldutils_kotlin.helpers.ScreenUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import kotlinx.android.synthetic.main.dialog_edit_user_name.*
import org.jetbrains.anko.toast
import org.jetbrains.anko.wrapContent

class EditUserNameDialog : DialogActivity() {

    /**
     * Read lazily, so the stored user id is taken when the update is first sent.
     */
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    private val oldNick by lazy { intent.getStringExtra("nick") }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_user_name)
        oldNick.takeIf { !it.isNullOrEmpty() }?.let {
            et_content.setText(it)
            // Puts the cursor at the end of short names and at index 6 at most: "abc" puts it at
            // 3, a ten-character name at 6.
            et_content.setSelection(if (it.length > 6) 6 else it.length)
        }
        action_close.setOnClickListener { onBackPressed() }
        action_sure.setOnClickListener { updateInfo() }
    }

    override fun onLayout() {
        val width = ScreenUtils.getScreenWidth(this)
        // The dialog is 90% of the screen width (1080 px gives 972) and as tall as its content.
        window.setLayout((width * 0.9f).toInt(), wrapContent)
    }

    private fun updateInfo() {
        val nickName = et_content.text.toString()
        if (nickName.isEmpty()) {
            toast("昵称不能为空！")
        } else if (nickName == oldNick) {
            onBackPressed()
        } else {
            showLoading()
            HttpManager.updateUserInfo(userId, nickName = nickName).subscribe(object : ResultDataSubscriber<JsonObject>(this@EditUserNameDialog) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    toast("$msg")
                    SPUtils.instance().put(AppConstants.SpKeys.nameKey(), nickName).commit()
                    setResult(Activity.RESULT_OK)
                    onBackPressed()
                }

            })
        }
    }
}
