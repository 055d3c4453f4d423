/*
 * Collects a bike breakdown report and sends it through HttpManager. The report holds a bike
 * number, the labels of the checked problem buttons, an optional note and an optional photo. The
 * bike number is either passed in by the caller or typed or scanned through QR1Activity.
 * onActivityResult stores the photo path and the scanned number from the screens launched with
 * request codes 0 and 2. On submit, the input is checked and the problem labels are joined. With a
 * photo, the file is uploaded first and the upload result is chained into bikeBrokeDown; without
 * one, bikeBrokeDown is called with a null image. Both routes go through submit, whose subscriber
 * shows the server message and closes the screen on success.
 */
package com.beldatia.bike.ui.services

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton

import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.FileUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.home.QR1Activity
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri

import io.reactivex.Flowable

import kotlinx.android.synthetic.main.activity_bike_broke_down.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class BikeBrokeDownActivity : TitleActivity() {

    private var bikeNum = ""
    /**
     * Read lazily from SPUtils on first use, which is the first submit, not when the activity is
     * built.
     */
    private val userId by lazy {
        SPUtils.instance().getString(AppConstants.SpKeys.USER_ID)
    }

    /**
     * Set only by a photo result (request code 0); while it is non-null, submit takes the
     * upload-then-report route.
     */
    private var filePath: String? = null
    /**
     * Text labels of the checked buttons, in the order they were checked; the shared listener
     * below adds and removes them by label.
     */
    private val problems = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bike_broke_down)
        setTitle("发生故障")
        // A type of 1 means the caller supplied the number in the "num" extra, so scanning is
        // hidden and the field is locked; any other value, including a missing extra (default 0),
        // lets the user type or scan.
        val type = intent.getIntExtra("type", 0)
        when (type) {
            1 -> {
                bikeNum = intent.getStringExtra("num")
                tv_scan.visibility = View.GONE
                et_bikeCode.inputType = InputType.TYPE_NULL
                et_bikeCode.isEnabled = false
                et_bikeCode.setText("车辆编号:　$bikeNum")
            }
            else -> {
                tv_scan.visibility = View.VISIBLE
                et_bikeCode.inputType = InputType.TYPE_CLASS_TEXT
                et_bikeCode.isEnabled = true
            }
        }
        rbtn1.setOnCheckedChangeListener(onCheckedChangeListener)
        rbtn2.setOnCheckedChangeListener(onCheckedChangeListener)
        rbtn3.setOnCheckedChangeListener(onCheckedChangeListener)
        rbtn4.setOnCheckedChangeListener(onCheckedChangeListener)
        rbtn5.setOnCheckedChangeListener(onCheckedChangeListener)
        rbtn6.setOnCheckedChangeListener(onCheckedChangeListener)
        rbtn7.setOnCheckedChangeListener(onCheckedChangeListener)
        rbtn8.setOnCheckedChangeListener(onCheckedChangeListener)

        tv_scan.setOnClickListener {
            startActivityForResult<QR1Activity>(2)
        }
        imageView.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(0)
        }

        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Shows the current length against 120, e.g. 35 characters gives "35/120"; it
                    // only displays the count and does not cap input.
                    tv_count.text = String.format("%s/120", s.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        action_submit.setOnClickListener {
            // For type 1, bikeNum keeps the intent value because the field holds a prefixed
            // display string; otherwise the field is read, and it may hold a scanned number.
            if (type != 1) {
                bikeNum = et_bikeCode.text.toString()
            }
            if (TextUtils.isEmpty(bikeNum)) {
                toast("车辆编号不能为空！")
            } else if (problems.size == 0) {
                toast("请选择一种故障问题吧！")
            } else {
                // Every label is followed by a semicolon, the last one included, e.g. ["A", "B"]
                // gives "A;B;".
                var problemText = ""
                problems.forEach {
                    problemText += "$it;"
                }
                // An empty note becomes null, so the request gets null content rather than an
                // empty string.
                val content = et_content.text.toString().let {
                    if (TextUtils.isEmpty(it)) null else it
                }
                showLoading()

                if (filePath != null) {
                    // upload the photo first, then report with the returned image
                    val flowable = Flowable.just(filePath).flatMap {
                        // The upload's emitted value reaches the next flatMap as it; if the upload
                        // errors, the chain stops and bikeBrokeDown is never called.
                        val file = FileUtils.getFile(filePath!!)
                        HttpManager.uploadFile(this, file)
                    }.flatMap {
                        HttpManager.bikeBrokeDown(userId, bikeNum, problemText, it, content)
                    }
                    submit {
                        flowable
                    }
                } else {
                    submit {
                        HttpManager.bikeBrokeDown(userId, bikeNum, problemText, null, content)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so a photo or number picked earlier stays in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
            //图片
                0 -> {
                    data?.let {
                        filePath = data.getStringExtra(SelectPhotoDialog.PATH)
                        imageView.setImageURI("file://$filePath".toImageUri())
                    }
                }
                //扫一扫
                2 -> {
                    data?.let {
                        // The scanned number goes both into bikeNum and into the field, which
                        // submit re-reads when type is not 1.
                        bikeNum = data.getStringExtra("num")
                        et_bikeCode.setText(bikeNum)
                    }
                }
            }
        }
    }

    private val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            // The button label is the key; remove deletes the first equal entry, so unchecking
            // undoes the add made on checking.
            val tip = compoundButton.text.toString()
            if (isChecked) {
                problems.add(tip)
            } else {
                problems.remove(tip)
            }
        }
    }

    /**
     * The Flowable is built only when f is called here, and subscribing is what starts the
     * request.
     */
    private fun submit(f: () -> Flowable<ResultData<JsonObject>>) {
        f().subscribe(SubmitSubscriber(this, this))
    }

    /**
     * Only onSuccess is overridden: it toasts msg, which prints "null" for a null msg through
     * toString, then calls onBackPressed to leave the report screen.
     */
    private class SubmitSubscriber(val activity: BikeBrokeDownActivity, baseActivity: BaseActivity) :
            ResultDataSubscriber<JsonObject>(baseActivity) {
        override fun onSuccess(msg: String?, data: JsonObject?) {
            activity.toast(msg.toString())
            activity.onBackPressed()
        }
    }
}
