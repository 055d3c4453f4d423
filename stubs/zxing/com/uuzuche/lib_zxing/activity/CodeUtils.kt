// 代替二维码库 com.uuzuche.lib_zxing 的 CodeUtils：给扫码页传布局，扫码结果的回调接口，手电筒开关（没有相机，只记下开关）。
package com.uuzuche.lib_zxing.activity

import android.graphics.Bitmap
import android.os.Bundle

object CodeUtils {
    internal const val LAYOUT_ID = "layout_id"

    interface AnalyzeCallback {
        fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?)
        fun onAnalyzeFailed()
    }

    /** 手电筒是否打开 */
    var isLightOn = false
        private set

    fun isLightEnable(isLightEnable: Boolean) {
        isLightOn = isLightEnable
    }

    /** 扫码页用这个布局代替默认的取景界面 */
    fun setFragmentArgs(captureFragment: CaptureFragment, layoutId: Int) {
        captureFragment.arguments = Bundle().apply { putInt(LAYOUT_ID, layoutId) }
    }
}
