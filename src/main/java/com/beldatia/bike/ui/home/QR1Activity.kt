/*
 * Hosts a zxing CaptureFragment that scans a QR code and returns a number to the caller. onCreate
 * loads the custom camera layout into the fragment, registers this activity as its analyze
 * callback and adds it under the tag "qr". It also hides the torch and manual-input buttons. A
 * successful scan that yields a long enough result finishes with RESULT_OK and the number under
 * "num". A failed scan only shows a toast.
 */
package com.beldatia.bike.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.beldatia.bike.R
import kotlinx.android.synthetic.main.activity_qr.*
import org.jetbrains.anko.toast

class QR1Activity : BaseActivity(), CodeUtils.AnalyzeCallback {
    override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {
        // Null or shorter results are ignored and the scanner stays open; for example,
        // "AB12345678" yields "12345678".
        if (result != null && result.length >= 8) {
            // only the last 8 characters of the scanned code are returned as the number
            val num = result.subSequence(result.length - 8, result.length).toString()
            val intent = Intent().apply { putExtra("num", num) }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onAnalyzeFailed() {
        toast("扫描失败")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)
        StatusBarUtil.setColor(this, Color.BLACK)
        val captureFragment = CaptureFragment()
        // The custom my_camera layout replaces the fragment's default scanner view.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        captureFragment.setAnalyzeCallback(this)
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment, "qr").commit()
        action_close.setOnClickListener {
            finish()
        }
        action_open_torch.visibility = android.view.View.GONE
        action_input_number.visibility = android.view.View.GONE
    }

    /**
     * Finds the fragment by the "qr" tag set in onCreate and asks its handler to resume the camera
     * preview, doing nothing if the fragment is absent.
     */
    private fun restartPreview() {
        val fragment = supportFragmentManager.findFragmentByTag("qr")
        if (fragment != null && fragment is CaptureFragment)
            fragment.handler.sendEmptyMessage(R.id.restart_preview)
    }

}
