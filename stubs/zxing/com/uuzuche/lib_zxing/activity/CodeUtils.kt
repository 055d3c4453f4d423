// 代替二维码库 com.uuzuche.lib_zxing 的 CodeUtils：给扫码页传布局，扫码结果的回调接口。
package com.uuzuche.lib_zxing.activity

import android.graphics.Bitmap
import android.os.Bundle

object CodeUtils {
    internal const val LAYOUT_ID = "layout_id"

    interface AnalyzeCallback {
        fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?)
        fun onAnalyzeFailed()
    }

    /** 扫码页用这个布局代替默认的取景界面 */
    fun setFragmentArgs(captureFragment: CaptureFragment, layoutId: Int) {
        captureFragment.arguments = Bundle().apply { putInt(LAYOUT_ID, layoutId) }
    }
}
