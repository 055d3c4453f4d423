package cn.sinata.xldutils_kotlin.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast
import cn.sinata.xldutils_kotlin.helpers.FileUtils

/**
 * 裁剪图片：从 PATH 的图片中间裁出宽高比为 SCALE 的部分（MODE 为 1 时裁成正方形），
 * 返回裁剪后的图片文件路径（PATH）。
 */
class CropImageActivity : BaseActivity() {

    companion object {
        const val PATH = "path"
        const val MODE = "mode"
        const val SCALE = "scale"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = BitmapFactory.decodeFile(intent.getStringExtra(PATH))
        if (source == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val scale = if (intent.getIntExtra(MODE, 0) == 1) 1f else intent.getFloatExtra(SCALE, 1f)
        var width = source.width
        var height = (width / scale).toInt()
        if (height > source.height) {
            height = source.height
            width = (height * scale).toInt()
        }
        val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        val file = FileUtils.saveToCache(this, cropped)
        setResult(RESULT_OK, Intent().putExtra(PATH, file.absolutePath))
        finish()
    }
}
