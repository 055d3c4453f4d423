/*
 * Tests three library screens. NumbersActivity is a RecyclerActivity whose refresh fills fifty
 * rows and whose load-more only counts its calls. The first test drives refresh through the
 * private listener of the SwipeRefreshLayout, scrolls to trigger load-more, and checks the empty
 * view and the footer text. The others check the title and URL of WebViewActivity and the square
 * result of CropImageActivity in mode 1.
 */
package cn.sinata.xldutils_kotlin

import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.helpers.FileUtils
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import io.reactivex.Flowable
import cn.sinata.xldutils_kotlin.activity.WebViewActivity
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    class NumbersActivity : RecyclerActivity() {
        /**
         * The test reads these counters to see how often each callback ran.
         */
        val numbers = ArrayList<String>()
        var refreshes = 0
        var loads = 0
        /**
         * The adapter is lazy, so it is built on first use over the same numbers list that
         * pullDownRefresh refills.
         */
        private val numbersAdapter by lazy {
            object : HFRecyclerAdapter<String>(numbers, android.R.layout.simple_list_item_1) {
                override fun onBind(holder: ViewHolder, position: Int, data: String) {
                    holder.setText(android.R.id.text1, data)
                }
            }
        }

        override fun adapter() = numbersAdapter

        override fun pullDownRefresh() {
            refreshes++
            numbers.clear()
            numbers.addAll((1..50).map { "第${it}行" })
            numbersAdapter.notifyDataSetChanged()
        }

        override fun loadMore() {
            loads++
        }
    }

    @Test
    fun refreshesAndLoadsMore() {
        val activity = Robolectric.buildActivity(NumbersActivity::class.java).setup().get()
        activity.showEmpty("暂无数据")
        // Once showEmpty has run, the empty view is the first child of rootFL.
        val emptyView = activity.findViewById<android.view.ViewGroup>(R.id.rootFL).getChildAt(0) as TextView
        assertEquals(View.VISIBLE, emptyView.visibility)

        // The refresh listener is read by reflection from the private mListener field and called
        // directly, in place of a swipe.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(activity.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.refreshes)
        // A refresh hides the empty view again.
        assertEquals(View.GONE, emptyView.visibility)

        // Scrolling far past the end reaches the last row, which must call loadMore exactly once.
        activity.swipeRefreshLayout.mRecyclerView.scrollBy(0, 100000)
        assertEquals(1, activity.loads)
        // 请求结束时订阅者结束加载更多，之后才显示“没有更多了”
        Flowable.just(ResultData<String>().also { it.code = 0 }).subscribe(object : ResultDataSubscriber<String>(activity) {
            override fun onSuccess(msg: String?, data: String?) {
                activity.swipeRefreshLayout.setLoadMoreText("没有更多了")
            }
        })
        // The load-more footer is the second child of the parent of the RecyclerView.
        val footer = (activity.swipeRefreshLayout.mRecyclerView.parent as android.view.ViewGroup).getChildAt(1) as TextView
        assertEquals("没有更多了", footer.text.toString())
    }

    @Test
    fun webViewShowsTheTitleAndLoadsTheUrl() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
                .putExtra("title", "用户协议").putExtra("url", "http://127.0.0.1/agreement.html")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("用户协议", activity.titleBar.titleView.text.toString())
        val webView = activity.findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals("http://127.0.0.1/agreement.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun cropCutsTheMiddleSquareOfTheGivenPicture() {
        val app = RuntimeEnvironment.getApplication()
        // The source is a blank 300 by 120 bitmap saved to the cache, and its shorter side of 120
        // sets the size of the square result.
        val source = FileUtils.saveToCache(app, Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888))
        // The activity gets the source path and mode 1, and it must finish with RESULT_OK and the
        // path of the cropped file under the same PATH key.
        val intent = Intent(app, CropImageActivity::class.java).putExtra(CropImageActivity.PATH, source.path).putExtra(CropImageActivity.MODE, 1)
        val activity = Robolectric.buildActivity(CropImageActivity::class.java, intent).setup().get()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val cropped = BitmapFactory.decodeFile(result.resultIntent.getStringExtra(CropImageActivity.PATH))
        assertEquals(120, cropped.width)
        assertEquals(120, cropped.height)
    }
}
