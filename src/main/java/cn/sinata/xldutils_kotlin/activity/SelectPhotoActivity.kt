package cn.sinata.xldutils_kotlin.activity

import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.helpers.FileUtils

/**
 * 选多张图片：打开系统相册（可多选），把选中的图片加到已选列表后面（最多 maxCountKey 张），
 * 返回完整的已选列表（图片文件的绝对路径）。
 */
class SelectPhotoActivity : BaseActivity() {

    companion object {
        const val maxCountKey = "maxCount"
        const val selectedListKey = "selectedList"
        private const val REQUEST_ALBUM = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_ALBUM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            val selected = intent.getStringArrayListExtra(selectedListKey) ?: ArrayList()
            val maxCount = intent.getIntExtra(maxCountKey, 9)
            val clipData = data.clipData
            val uris = if (clipData != null) (0 until clipData.itemCount).map { clipData.getItemAt(it).uri } else listOfNotNull(data.data)
            for (uri in uris) {
                if (selected.size >= maxCount) break
                selected.add(FileUtils.copyToCache(this, uri).absolutePath)
            }
            setResult(RESULT_OK, Intent().putStringArrayListExtra(selectedListKey, selected))
        }
        finish()
    }
}
