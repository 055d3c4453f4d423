/*
 * Reports a badly parked bike with a number, a photo and a note. Two result flows feed the form.
 * Request 0 opens SelectPhotoDialog and stores the returned path in filePath with a preview.
 * Request 2 opens QR1Activity and fills the bike number. Submit uploads the photo first and
 * flatMaps its result into bikeParkedChaos, so the report is sent only after the upload succeeds,
 * and one subscriber sees the outcome of the whole chain.
 */
package com.beldatia.bike.ui.services

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.FileUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.home.QR1Activity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_report_parked_chaos.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 举报违停：车辆编号、现场照片和说明，照片上传后提交。
 */
class ReportParkedChaosActivity : TitleActivity() {

    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }
    /**
     * Local path of the chosen photo. It is null until a photo comes back, and submission is
     * blocked while it is null.
     */
    private var filePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_parked_chaos)
        setTitle("违规停车")
        tv_scan.setOnClickListener {
            startActivityForResult<QR1Activity>(2)
        }
        imageView.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(0)
        }
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Character counter against 120. For example, 35 characters show 35/120, and a
                // null Editable counts as 0.
                tv_count.text = String.format("%s/120", s?.length ?: 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        action_submit.setOnClickListener {
            val bikeNum = et_bikeCode.text.toString()
            // Copied to a local val so the null check smart-casts it for getFile.
            val path = filePath
            if (TextUtils.isEmpty(bikeNum)) {
                toast("车辆编号不能为空！")
            } else if (path == null) {
                toast("请拍摄违停车辆照片！")
            } else {
                // The note is optional; an empty note is still sent.
                val content = et_content.text.toString()
                showLoading()
                // The upload's result becomes the third argument of bikeParkedChaos. If the upload
                // fails, the report request is never made.
                HttpManager.uploadFile(this, FileUtils.getFile(path))
                        .flatMap { HttpManager.bikeParkedChaos(userId, bikeNum, it, content) }
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@ReportParkedChaosActivity) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                toast(msg.toString())
                                onBackPressed()
                            }
                        })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                0 -> {
                    filePath = data.getStringExtra(SelectPhotoDialog.PATH)
                    imageView.setImageURI("file://$filePath".toImageUri())
                }
                2 -> et_bikeCode.setText(data.getStringExtra("num"))
            }
        }
    }
}
