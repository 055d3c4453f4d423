package com.beldatia.bike.ui.other

import cn.sinata.xldutils_kotlin.activity.WebViewActivity

/**
 * 应用内网页：用工具库的 WebViewActivity 打开 "url"，标题取 "title"。
 */
class WebViewExActivity : WebViewActivity()
