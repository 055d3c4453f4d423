package com.beldatia.bike.ui.other

import cn.sinata.xldutils_kotlin.activity.WebViewActivity

/**
 * 应用内的网页：地址由 "url"、标题由 "title" 传入
 */
class WebViewExActivity : WebViewActivity()
