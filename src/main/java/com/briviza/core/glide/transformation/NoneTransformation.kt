/*
 * Passes Glide's bitmap through untouched. Equality and the cache key come from one ID string, so
 * all instances share cache entries.
 */
package com.briviza.core.glide.transformation

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Leaves the image as it is; used where no scaling or cropping is wanted.
 */
class NoneTransformation : BitmapTransformation() {

    /**
     * Returns the input itself, so no pooled bitmap is taken and the size Glide asked for is
     * ignored.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        toTransform

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun equals(other: Any?) = other is NoneTransformation

    override fun hashCode() = ID.hashCode()

    companion object {
        private const val ID = "com.briviza.core.glide.transformation.NoneTransformation"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
