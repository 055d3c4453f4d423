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
        public var SP_NAME: String? = null
        public var PICDIR: String? = null
        public var DEBUG = false
        public var context: SoftReference<Context>? = null
        public fun init(context: Context) {
            // Only the application context is kept, so no Activity is held; getContext() returns
            // null once the soft reference is cleared.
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
            // A SP_NAME set before init is kept. Otherwise it falls back to a path under external
            // storage when the external cache dir is unavailable.
            if (TextUtils.isEmpty(SP_NAME)) {
                if (getContext()?.getExternalCacheDir() == null) {
                    SP_NAME = (Environment.getExternalStorageDirectory().absolutePath
                            + "/Android/data/" + getContext()?.packageName
                            + "/cache/")
                } else {
                    SP_NAME = getContext()?.getExternalCacheDir()!!.absolutePath + "/"
                }
            }
            // Creates the whole directory chain if missing; an existing directory is left as is.
            val file = File(SP_NAME)
            if (!file.exists()) {
                file.mkdirs()
            }
        }

    }

}
