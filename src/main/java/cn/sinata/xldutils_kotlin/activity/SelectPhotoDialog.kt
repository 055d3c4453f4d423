package cn.sinata.xldutils_kotlin.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import cn.sinata.xldutils_kotlin.R
import cn.sinata.xldutils_kotlin.helpers.FileUtils

/**
 * 选一张图片（对话框样式）：拍照或从相册选择，返回图片文件的绝对路径（PATH）。
 */
class SelectPhotoDialog : BaseActivity() {

    companion object {
        const val PATH = "path"
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_ALBUM = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_photo)
        findViewById<View>(R.id.action_camera).setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
        }
        findViewById<View>(R.id.action_album).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM)
        }
        findViewById<View>(R.id.action_cancel).setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) {
            return
        }
        val bitmap = data.extras?.get("data") as? Bitmap
        val uri = data.data
        val file = when {
            requestCode == REQUEST_CAMERA && bitmap != null -> FileUtils.saveToCache(this, bitmap)
            requestCode == REQUEST_ALBUM && uri != null -> FileUtils.copyToCache(this, uri)
            else -> return
        }
        setResult(RESULT_OK, Intent().putExtra(PATH, file.absolutePath))
        finish()
    }
}
