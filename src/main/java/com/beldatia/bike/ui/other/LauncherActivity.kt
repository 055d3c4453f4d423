/*
 * Shows a full-screen splash screen that counts down three seconds and then opens MainActivity,
 * unless the user taps the countdown label to skip sooner. The background image comes from a url
 * that an earlier launch saved in SPUtils under "loadPage", so it can show at once.
 * loadLauncherImage then asks HttpManager for the current url and fetches that image through
 * Fresco's image pipeline. It saves the url under the same key when it has changed, and puts the
 * new image into the view if the activity is still alive.
 */
package com.beldatia.bike.ui.other

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.helpers.SPUtils
import cn.sinata.xldutils_kotlin.helpers.optInt
import cn.sinata.xldutils_kotlin.helpers.optJsonObj
import cn.sinata.xldutils_kotlin.helpers.optString
import cn.sinata.xldutils_kotlin.rx.RxSubscriber
import cn.sinata.xldutils_kotlin.log
import cn.sinata.xldutils_kotlin.ioToMain
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.beldatia.bike.R
import com.beldatia.bike.api.HttpManager
import com.beldatia.bike.ui.home.MainActivity
import com.beldatia.bike.utils.toImageUri
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_launcher.*
import org.jetbrains.anko.startActivity

class LauncherActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature and the fullscreen flag are set before setContentView, because
        // Android only accepts window features requested before the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_launcher)
        // The skip path is the same as the end of the countdown: it opens the main screen and
        // removes the splash screen from the back stack.
        tv_step.setOnClickListener {
            startActivity<MainActivity>()
            finish()
        }
        // Count down three seconds, then open the main screen
        Flowable.interval(0, 1, TimeUnit.SECONDS).ioToMain()
            .subscribe(object : RxSubscriber<Long>(this) {
                // interval(0, 1, SECONDS) emits 0 at once and then 1, 2 and 3 a second apart. The
                // label shows 3 - t, so it reads 3, 2, 1, 0, and at t = 3 (about three seconds
                // after start) the main screen opens.
                override fun onNext(t: Long) {
                    log(this, "-------->$t")
                    findViewById<TextView>(R.id.tv_step).text = "跳过${3 - t}"
                    if (t == 3L) {
                        startActivity<MainActivity>()
                        finish()
                    }
                }
            })
        // This is the url saved by the last successful fetch, so the splash image appears without
        // waiting for the network.
        val imageUrl = SPUtils.instance().getString("loadPage")
        log(this, "----->$imageUrl")
        findViewById<SimpleDraweeView>(R.id.imageView).setImageURI(imageUrl)
        loadLauncherImage()
    }

    // Fetches the current launcher image, caches it and stores its url for the next start
    private fun loadLauncherImage() {
        // The stored url is read before the request so the response can be compared with it.
        val imageUrl = SPUtils.instance().getString("loadPage")
        HttpManager.getLoadPage()
            .subscribe({
                val code = it.optInt("code", -1)
                // Only code 0 counts as success; any other code, or an error, leaves the stored
                // url and the shown image unchanged.
                if (code == 0) {
                    val data = it.optJsonObj("data")
                    val url = data.optString("imgUrl")
                    val imagePipeline = Fresco.getImagePipeline()
                    val imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(url.toImageUri()).build()
                    val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
                    // Both callbacks only log. CallerThreadExecutor runs them on whichever thread
                    // completes the fetch.
                    dataSource.subscribe(object : BaseBitmapDataSubscriber() {
                        override fun onNewResultImpl(bitmap: Bitmap?) {
                            log(this@LauncherActivity, "downLoadByFresco")
                        }

                        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                            log(this@LauncherActivity, "downLoadByFresco")
                        }
                    }, CallerThreadExecutor.getInstance())

                    // The preference is written only when the url differs. TextUtils.equals treats
                    // two nulls as equal.
                    if (!TextUtils.equals(url, imageUrl)) {
                        val sp = SPUtils.instance()
                        sp.put("loadPage", url).commit()
                    }
                    // The response can arrive after a skip or after the countdown has finished the
                    // activity, so the view is touched only while it is not destroyed.
                    if (!isDestroy()) {
                        findViewById<SimpleDraweeView>(R.id.imageView).setImageURI(url)
                    }
                }
            }, {
                (it as java.lang.Throwable).printStackTrace()
            })
    }
}
