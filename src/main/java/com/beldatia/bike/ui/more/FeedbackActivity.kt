/*
 * Collects a text feedback message plus optional photos and submits them. The activity keeps one
 * list of image paths that both the photo grid adapter and the submit button read, with a
 * placeholder entry for the add-image tile kept at its end. On submit, any real photos are
 * uploaded one at a time, their returned URLs packed into a JSON array string, and that string is
 * sent with the text; without photos only the text is sent. Photo picking goes through
 * SelectPhotoActivity, whose result replaces the list and re-appends the placeholder.
 */
package com.beldatia.bike.ui.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.activity.SelectPhotoActivity
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.FileUtils
import cn.sinata.xldutils_kotlin.helpers.ScreenUtils
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.ioToMain
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.utils.AppConstants
import com.beldatia.bike.utils.toImageUri
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_feedback.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class FeedbackActivity : TitleActivity() {


    /**
     * Backing list shared with ImageAdapter; holds local file paths followed by the placeholder
     * URI.
     */
    private val images = ArrayList<String>()
    private val addImageUri = "res:///${R.mipmap.ic_add_image}"
    private val userId by lazy { SPUtils.instance().getString(AppConstants.SpKeys.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        title = "意见反馈"

        titleBar.addRightButton("提交", listener = View.OnClickListener {
            val content = et_content.text.toString()
            if (content.isEmpty()) {
                toast("反馈内容不能为空！")
            } else {
                showLoading(cancelable = false)

                // A size above one means at least one real photo besides the placeholder; e.g. two
                // photos give size 3, and subList(0, 2) uploads both.
                val flowable = if (images.size > 1) {
                    // the last entry is the add-image placeholder
                    Flowable.fromIterable(images.subList(0, images.size - 1))
                        .ioToMain()
                        .flatMap { HttpManager.uploadFile(this, FileUtils.getFile(it)) }
                        .toList()
                        .toFlowable()
                        .flatMap { urls ->
                            val array = JsonArray()
                            // Each uploaded URL becomes an object {"imgUrl": url}, and the whole
                            // array is sent as one string.
                            urls.forEach {
                                val jsonObject = JsonObject()
                                jsonObject.addProperty("imgUrl", it)
                                array.add(jsonObject)
                            }
                            Flowable.just(array.toString())
                        }
                        .flatMap {
                            log(it)
                            HttpManager.feedBack(userId, content, it)
                        }
                } else {
                    HttpManager.feedBack(userId, content, null)
                }

                // Both branches yield the same Flowable type, so a single subscriber handles the
                // result either way.
                feedBack(flowable)
            }
        })
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = GridLayoutManager(this, 5)
        val imageAdapter = ImageAdapter()
        mRecyclerView.adapter = imageAdapter

        // Seeded before any selection so the grid starts with just the add tile.
        images.add(addImageUri)

        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Remaining count is 200 minus the current length; e.g. 35 typed characters
                    // show 165.
                    tv_count.text = String.format("还可输入%s字", 200 - s.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    /**
     * On success shows the server message and leaves the screen through onBackPressed.
     */
    private fun feedBack(flowable: Flowable<ResultData<JsonObject>>) {
        flowable.subscribe(object : ResultDataSubscriber<JsonObject>(this@FeedbackActivity) {
            override fun onSuccess(message: String?, resultData: JsonObject?) {
                toast(message.toString())
                onBackPressed()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled or empty results, leaving the current list untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val selectedList = data.getStringArrayListExtra(SelectPhotoActivity.selectedListKey)
            // The picker is given the current selection and returns the full new one, so the list
            // is replaced rather than appended to.
            images.clear()
            images.addAll(selectedList)
            images.add(addImageUri)
            mRecyclerView.adapter.notifyDataSetChanged()
        }
    }

    inner class ImageAdapter : HFRecyclerAdapter<String>(images, R.layout.item_add_active_image) {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Only footer-type holders get the square size set here.
            if (viewType == footerViewType) {
                val root = holder.bind<RelativeLayout>(R.id.root)
                // Screen width minus a 16dp margin on each side, split over the five grid columns;
                // e.g. a 1080px screen at density 3 gives (1080 - 96) / 5 = 196px.
                val width = (ScreenUtils.getScreenWidth(this@FeedbackActivity) - dip(16) * 2) / 5
                root.layoutParams.width = width
                root.layoutParams.height = width
            }
            return holder
        }

        override fun onBind(holder: ViewHolder, i: Int, data: String) {
            val imageView = holder.bind<SimpleDraweeView>(R.id.imageView)
            val closeView = holder.bind<View>(R.id.action_close)
            if (TextUtils.equals(addImageUri, data)) {
                imageView.setImageURI(data.toImageUri())
                closeView.visibility = View.GONE
            } else {
                imageView.setImageURI(("file://" + data).toImageUri())
                closeView.visibility = View.VISIBLE
            }
            closeView.setOnClickListener {
                // Removes by value from the shared list; the placeholder's close button is hidden,
                // so it cannot be removed this way.
                mData.remove(data)
                notifyDataSetChanged()
            }
            imageView.setOnClickListener {
                if (TextUtils.equals(addImageUri, data)) {
                    // Passes the current real photos, without the placeholder, so the picker
                    // starts with them selected and allows at most six.
                    startActivityForResult<SelectPhotoActivity>(0, SelectPhotoActivity.maxCountKey to 6, SelectPhotoActivity.selectedListKey to ArrayList(mData.filterNot { TextUtils.equals(addImageUri, it) }))
                }
            }
        }

    }

}
