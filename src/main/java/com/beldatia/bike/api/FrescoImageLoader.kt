/*
 * Fetches and decodes an image through Fresco's pipeline and passes the bitmap to a callback. The
 * URL goes through toImageUri() first. CallerThreadExecutor runs the subscriber's callbacks
 * directly on the thread that delivers each result, so onFinish gets a bitmap on success or null
 * on failure.
 */
package com.beldatia.bike.api

import android.graphics.Bitmap
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.beldatia.bike.utils.toImageUri

inline fun Any.downLoadByFresco(url: String?, crossinline onFinish: (Bitmap?) -> Unit) {
    Fresco.getImagePipeline()
        .fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(url.toImageUri()).build(), null)
        .subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                onFinish(bitmap)
            }

            // A failure reaches onFinish as null, so callers see the same value for a failure and
            // for a null bitmap.
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                onFinish(null)
            }
        }, CallerThreadExecutor.getInstance())
}
