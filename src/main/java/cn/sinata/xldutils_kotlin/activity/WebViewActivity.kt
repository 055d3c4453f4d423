/*
 * Shows web content in an activity whose title comes from the "title" intent extra. onCreate sets
 * the layout and title, then initView configures the WebView and loads the "url" extra, either as
 * a page address or as an HTML string. While a page loads, onPageStarted calls showLoading and
 * onPageFinished calls dismissDialog.
 */
package cn.sinata.xldutils_kotlin.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils_kotlin.R

open class WebViewActivity : TitleActivity() {

    /**
     * The lookup runs on the first getWebView call, so setContentView must come first; before
     * that, findViewById returns null and the cast throws.
     */
    private val webViewDelegate = lazy(WebViewFinder())

    private inner class WebViewFinder : () -> WebView {

        override fun invoke(): WebView = findViewById(R.id.webView) as WebView
    }

    private fun getWebView() : WebView = webViewDelegate.value

    override fun resetTitle(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setTitle(intent.getStringExtra("title"))
        initView()
    }

    private fun initView() {
        val set = getWebView().settings
        set.javaScriptEnabled = true
        set.javaScriptCanOpenWindowsAutomatically = true// 支持JS开窗口，有此属性,在需要时js就能开窗口了
        set.defaultTextEncodingName = "utf-8"//设置编码格式
        set.domStorageEnabled = true //开启DomStorage缓存
        getWebView().webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // Page titles replace the "title" extra only when a subclass makes resetTitle
                // return true.
                if (resetTitle()) {
                    setTitle(title)
                }
            }
        }
        getWebView().webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dismissDialog()
            }

            override fun onPageStarted(view: WebView, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, url, bitmap)
                showLoading()
            }

            // Returning true keeps every non-empty link inside this WebView; an empty URL is
            // ignored.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (!TextUtils.isEmpty(url))
                    getWebView().loadUrl(url)
                return true
            }
        }
        // A missing "type" defaults to 0, so "url" is loaded as an address unless type is 1, when
        // it is treated as HTML markup.
        val type = intent.getIntExtra("type", 0)
        val data = intent.getStringExtra("url")
        if (type == 1) {
            getWebView().loadData(data, "text/html; charset=utf-8", "utf-8")
        } else {
            getWebView().loadUrl(data)
        }
    }

    protected override fun finishWhenCancelDialog(): Boolean = false
}
