/*
 * Collects the activity form through child screens that report back in onActivityResult, keyed by
 * request code. publish validates the form, then uploads the cover and detail images one after
 * another. The returned URLs and the form fields are combined into a single addActivity call.
 * Picked images and piles are held in fields until publishing, and nothing is sent before every
 * check passes.
 */
package com.beldatia.bike.ui.active

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.SelectTimeDialog
import com.beldatia.bike.model.Pile
import com.beldatia.bike.utils.AppConstants
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_add_active.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.io.File

/**
 * 发布活动：标题、封面、详情图片、起止时间、起止桩点、报名人数、最少人数、管家电话、详情；
 * 图片逐张上传后提交，成功返回 RESULT_OK
 */
class AddActiveActivity : TitleActivity() {

    /**
     * An empty path means no cover has been picked yet; publish checks this.
     */
    private var coverPath = ""
    /**
     * One path is added per successful pick, and none are ever removed.
     */
    private val imagePaths = ArrayList<String>()
    private var startPile: Pile? = null
    private var endPile: Pile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_active)
        setTitle("发布活动")
        // Cover and detail images both go through SelectPhotoDialog; only the request code tells
        // their results apart.
        iv_cover.setOnClickListener { startActivityForResult<SelectPhotoDialog>(REQUEST_COVER) }
        action_add_image.setOnClickListener { startActivityForResult<SelectPhotoDialog>(REQUEST_IMAGE) }
        tv_start_time.setOnClickListener { selectTime(tv_start_time) }
        tv_end_time.setOnClickListener { selectTime(tv_end_time) }
        // SelectPileActivity receives "type" 0 for the start pile and 1 for the end pile.
        tv_start_pile.setOnClickListener { startActivityForResult<SelectPileActivity>(REQUEST_START_PILE, "type" to 0) }
        tv_end_pile.setOnClickListener { startActivityForResult<SelectPileActivity>(REQUEST_END_PILE, "type" to 1) }
        action_publish.setOnClickListener { publish() }
    }

    /**
     * The chosen time is written straight into the TextView, and publish later reads it back from
     * that text, so the view is the only store of the time.
     */
    private fun selectTime(textView: TextView) {
        val dialog = SelectTimeDialog()
        dialog.setTimeSelectListener { time ->
            textView.text = time
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "time")
    }

    /**
     * A cancelled screen or a missing Intent leaves the earlier selection unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            REQUEST_COVER -> {
                // A null path becomes "", which publish then treats as no cover.
                coverPath = data.getStringExtra(SelectPhotoDialog.PATH) ?: ""
                iv_cover.setImageURI(Uri.fromFile(File(coverPath)))
            }
            REQUEST_IMAGE -> {
                // Each pick appends one image, so picking twice shows "已选2张详情图片".
                data.getStringExtra(SelectPhotoDialog.PATH)?.let { imagePaths.add(it) }
                tv_images.text = String.format("已选%s张详情图片", imagePaths.size)
            }
            REQUEST_START_PILE -> {
                // The pile screen is expected to return a Serializable Pile under "data".
                startPile = data.getSerializableExtra("data") as Pile
                tv_start_pile.text = startPile?.name
            }
            REQUEST_END_PILE -> {
                endPile = data.getSerializableExtra("data") as Pile
                tv_end_pile.text = endPile?.name
            }
        }
    }

    /**
     * Checks run in order and only the first failing one shows a toast, so the user fixes one
     * problem at a time.
     */
    private fun publish() {
        val title = et_title.text.toString().trim()
        val startTime = tv_start_time.text.toString()
        val endTime = tv_end_time.text.toString()
        // The order is enrollment, place, phone, detail; addActivity receives them by position as
        // fields[0] to fields[3].
        val fields = listOf(et_enrollment, et_place, et_phone, et_detail).map { it.text.toString().trim() }
        when {
            title.isEmpty() -> toast("请输入活动标题")
            coverPath.isEmpty() -> toast("请选择活动封面")
            startTime.isEmpty() || endTime.isEmpty() -> toast("请选择活动时间")
            startPile == null || endPile == null -> toast("请选择活动起点和终点")
            fields.any { it.isEmpty() } -> toast("请填写完整的活动信息")
            else -> {
                showLoading(false)
                // 封面在前，详情图片在后，依次上传
                Flowable.concat((listOf(coverPath) + imagePaths).map { HttpManager.uploadFile(this, File(it)) })
                        .toList().toFlowable()
                        .flatMap { urls ->
                            HttpManager.addActivity(SPUtils.instance().getString(AppConstants.SpKeys.USER_ID), title, urls[0],
                                    startTime, endTime, startPile!!.id, endPile!!.id, fields[0], fields[1], fields[2], fields[3],
                                    urls.drop(1).joinToString(","))
                        }
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@AddActiveActivity) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                toast("发布成功，请等待审核")
                                // RESULT_OK tells the opening screen that the activity was
                                // submitted.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
            }
        }
    }

    /**
     * Request codes that tell apart the four child screens in onActivityResult.
     */
    companion object {
        private const val REQUEST_COVER = 1
        private const val REQUEST_IMAGE = 2
        private const val REQUEST_START_PILE = 3
        private const val REQUEST_END_PILE = 4
    }
}
