/*
 * Collects a user's name, document number and nationality plus two photos, uploads the photos and
 * submits a certification request. Tapping either image opens SelectPhotoDialog with request code
 * 0 for the hand-held photo or 1 for the front photo, and onActivityResult stores the chosen file
 * and previews it. submitCertification checks the inputs in a fixed order and stops at the first
 * missing one with a toast. It then uploads both photos one after the other before calling the
 * certification API. On success the returned status is saved to SPUtils and a dialog lets the user
 * close the activity.
 */
package com.beldatia.bike.certification

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.rxutils.ApiException
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.helpers.FileUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.ioToMain
import cn.sinata.xldutils_kotlin.withLoading
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.dialog.MessageDialog
import com.beldatia.bike.model.UserInfo
import com.beldatia.bike.utils.AppConstants.SpKeys
import com.beldatia.bike.utils.toImageUri
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.fragment_foreign_certification.*
import org.jetbrains.anko.toast
import java.io.File

class ForeignCertificationFragment : BaseFragment() {
    private var idFaceFile: File? = null
    /**
     * Read from SPUtils only on first access, which happens when a submission builds its request.
     */
    private val userId by lazy { SPUtils.instance().getString(SpKeys.USER_ID) }
    private var holdPhotoFile: File? = null
    private var holdPhotoUrl: String? = null
    private var frontPhotoFile: File? = null

    override fun contentViewId() = R.layout.fragment_foreign_certification

    /**
     * Click listeners are attached only here, so the views cannot start a pick or a submit before
     * this callback runs.
     */
    override fun onFirstVisibleToUser() {
        imageView.setOnClickListener {

            startActivityForResult(Intent(activity, SelectPhotoDialog::class.java), 0)

        }

        imageView1.setOnClickListener {
            startActivityForResult(Intent(activity, SelectPhotoDialog::class.java), 1)

        }
        action_sure.setOnClickListener {

            submitCertification()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a null Intent leaves the previously chosen file and preview in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {

                    data?.let {
                        val path = it.getStringExtra(SelectPhotoDialog.PATH)
                        holdPhotoFile = File(path)
                        imageView.setImageURI("file://$path".toImageUri())
                    }
                }
                1 -> {
                    data?.let {
                        val path = it.getStringExtra(SelectPhotoDialog.PATH)
                        frontPhotoFile = File(path)
                        imageView1.setImageURI("file://$path".toImageUri())
                    }
                }
            }
        }
    }

    private fun submitCertification() {
        val name = et_name.text.toString()
        if (name.isEmpty()) {
            activity.toast("姓名不能为空！")
            return
        }
        val cardNum = et_cardNum.text.toString()
        if (cardNum.isEmpty()) {
            activity.toast("证件号不能为空！")
            return
        }

        val nationality = et_nationality.text.toString()
        if (nationality.isEmpty()) {
            activity.toast("国籍不能为空！")
            return
        }
        if (holdPhotoFile == null) {
            activity.toast("请上传手持证件照！")
            return
        }
        if (frontPhotoFile == null) {
            activity.toast("请上传证件正面照！")
            return
        }
        showLoading()
        // Upload both photos in order, then submit the certification with the uploaded results
        Flowable.just(holdPhotoFile, frontPhotoFile).ioToMain()
                .concatMap { HttpManager.uploadFile(context, FileUtils.compress(it!!)) }
                .toList()
                .toFlowable()
                .flatMap {
                    // concatMap uploads one file at a time and keeps emission order, so it[0] is
                    // the hand-held photo and it[1] is the front photo, in the order certification
                    // takes them. With fewer than two results the chain fails with an ApiException
                    // instead of indexing past the list.
                    if (it.size < 2) {
                        Flowable.error<ResultData<UserInfo>>(ApiException("文件上传出错啦！"))
                    } else {
                        HttpManager.certification(name, cardNum, userId, nationality, it[0], it[1])
                    }

                }
                .withLoading()
                .subscribe(object : ResultDataSubscriber<UserInfo>(this@ForeignCertificationFragment) {
                    override fun onSuccess(successTip: String?, info: UserInfo?) {
                        info?.let {
                            // IS_CERTIFIED is stored as true only when realNameAuthStatus equals
                            // 3, and the raw status is stored alongside it.
                            SPUtils.instance().put(SpKeys.IS_CERTIFIED, it.realNameAuthStatus == 3)
                                    .put(SpKeys.CERTIFICATION_STATUS, it.realNameAuthStatus!!).commit()
                        }
                        // Runs even when info is null, so the success dialog appears whether or
                        // not any status was saved.
                        showSubmitSuccess()
                    }
                })

    }

    private fun showSubmitSuccess() {
        val dialog = MessageDialog("申请提交成功，我们将在24小时内审核，审核通过便可租车与参与活动！")
        dialog.show(childFragmentManager, "tip")
        // Confirming the dialog both dismisses it and finishes the hosting activity.
        dialog.setOnSureClickListener(View.OnClickListener {
            dialog.dismiss()
            activity.finish()
        })
    }
}
