// 代替二维码库 com.uuzuche.lib_zxing 的 CaptureFragment：这里没有相机，取景用系统属性 zxing.picture
// 指向的图片文件（没设就什么也看不到、不回调），交给 zxing core 识别，结果告诉 AnalyzeCallback。
// handler 收到任何消息（如 restart_preview）就重新识别一次。
package com.uuzuche.lib_zxing.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class CaptureFragment : Fragment() {

    private var callback: CodeUtils.AnalyzeCallback? = null

    /**
     * Decoding runs on the main thread inside this handler, whereas the library decodes camera
     * frames on a separate thread.
     */
    val handler = Handler(Looper.getMainLooper()) {
        analyze()
        true
    }

    fun setAnalyzeCallback(callback: CodeUtils.AnalyzeCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = arguments?.getInt(CodeUtils.LAYOUT_ID) ?: 0
        return if (layoutId != 0) inflater.inflate(layoutId, container, false) else FrameLayout(inflater.context)
    }

    override fun onResume() {
        super.onResume()
        handler.sendEmptyMessage(0)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    private fun analyze() {
        val path = System.getProperty("zxing.picture") ?: return
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) {
            callback?.onAnalyzeFailed()
            return
        }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val result = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: ReaderException) {
            null
        }
        if (result != null) callback?.onAnalyzeSuccess(bitmap, result) else callback?.onAnalyzeFailed()
    }
}
