package cn.sinata.xldutils_kotlin.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import cn.sinata.xldutils_kotlin.xldUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 文件工具。
 */
object FileUtils {

    private const val MAX_SIDE = 1280

    fun getFile(path: String): File = File(path)

    /**
     * 压缩图片（长边不超过 1280 像素，JPEG 质量 80）后存到缓存目录；不是图片时返回原文件。
     */
    fun compress(file: File): File {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        var sample = 1
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return file
        val out = File(xldUtils.getContext()!!.cacheDir, "compress_" + System.nanoTime() + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        return out
    }

    /**
     * 把 Uri 指向的内容（相册里的图片）复制到缓存目录，返回新文件。
     */
    fun copyToCache(context: Context, uri: Uri): File {
        val out = File(context.cacheDir, "photo_" + System.nanoTime() + ".jpg")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(out).use { input.copyTo(it) }
        }
        return out
    }

    /**
     * 把图片以 JPEG 存到缓存目录，返回新文件。
     */
    fun saveToCache(context: Context, bitmap: Bitmap): File {
        val out = File(context.cacheDir, "photo_" + System.nanoTime() + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return out
    }
}
