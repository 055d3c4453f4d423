/*
 * Holds app-wide static settings and sets up image loading. init keeps a soft reference to the
 * application context, resolves and creates the cache directory, then starts Fresco with
 * downsampling enabled. The reference is stored first because initFilePath reads the context
 * through getContext.
 */
package cn.sinata.xldutils_kotlin

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import java.io.File
import java.lang.ref.SoftReference

class xldUtils {

    companion object {
        public var CACHE_DIR: String? = null
        public var PICDIR: String? = null
        public var DEBUG = false
        public var context: SoftReference<Context>? = null
        public fun init(context: Context) {
            // Keeping only the application context avoids holding an Activity. The SoftReference
            // can be cleared by the garbage collector, after which getContext returns null.
            this.context = SoftReference(context.applicationContext)
            initFilePath()
            val config = ImagePipelineConfig.newBuilder(context)
                    .setDownsampleEnabled(true)
                    .build()
            Fresco.initialize(getContext(), config)

        }

        public fun getContext(): Context? {
            return context?.get()
        }

        public fun initFilePath() {
            // A CACHE_DIR set before init is kept. Otherwise it falls back to a path under external
            // storage when the external cache dir is unavailable.
            if (TextUtils.isEmpty(CACHE_DIR)) {
                // The hand-built fallback has the form <external storage
                // root>/Android/data/<package name>/cache/.
                if (getContext()?.getExternalCacheDir() == null) {
                    CACHE_DIR = (Environment.getExternalStorageDirectory().absolutePath
                            + "/Android/data/" + getContext()?.packageName
                            + "/cache/")
                } else {
                    // The trailing slash lets callers append a file name directly to CACHE_DIR.
                    CACHE_DIR = getContext()?.getExternalCacheDir()!!.absolutePath + "/"
                }
            }
            // mkdirs also creates any missing parent folders.
            val file = File(CACHE_DIR)
            if (!file.exists()) {
                file.mkdirs()
            }
        }

    }

}
