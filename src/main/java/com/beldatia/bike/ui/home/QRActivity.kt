/*
 * Hosts a ZXing CaptureFragment that calls back into this activity. onAnalyzeSuccess turns the
 * decoded text into a bike number and returns it. The torch and the manual-input button are
 * handled here through the CodeUtils helpers and result codes.
 */
package com.beldatia.bike.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.utils.StatusBarUtil
import com.beldatia.bike.R
import com.beldatia.bike.utils.AppConstants
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.android.synthetic.main.activity_qr.*
import org.jetbrains.anko.toast

/**
 * 扫码开锁：识别出车辆编号（二维码的后 8 位）后以 OPEN_LOCK 返回，由首页打开开锁页；
 * 点“输入编号”以 INPUT_NUMBER 返回，首页改开手动输入页。可开关手电筒。
 */
class QRActivity : BaseActivity(), CodeUtils.AnalyzeCallback {

    /**
     * The torch state is kept here and flipped on each tap, then passed to CodeUtils.
     */
    private var isLightOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)
        StatusBarUtil.setColor(this, Color.BLACK)
        val captureFragment = CaptureFragment()
        // Gives the capture fragment its custom camera layout before it is attached.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        captureFragment.setAnalyzeCallback(this)
        // The fragment goes into fl_my_container after its callback is set, so no scan result is
        // missed.
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment, "qr").commit()
        action_close.setOnClickListener {
            finish()
        }
        action_open_torch.setOnClickListener {
            isLightOn = !isLightOn
            CodeUtils.isLightEnable(isLightOn)
        }
        action_input_number.setOnClickListener {
            // INPUT_NUMBER with no data asks the caller to open manual entry.
            setResult(AppConstants.RequestCodes.INPUT_NUMBER)
            finish()
        }
    }

    override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {
        // Text shorter than 8 characters is rejected; "XY0012345678" would yield "12345678".
        if (result != null && result.length >= 8) {
            val number = result.substring(result.length - 8)
            setResult(AppConstants.RequestCodes.OPEN_LOCK, Intent().putExtra("number", number))
            finish()
        } else {
            toast("无法识别的车辆二维码")
        }
    }

    /**
     * Shows a toast only; the activity stays open.
     */
    override fun onAnalyzeFailed() {
        toast("扫描失败")
    }
}
