/*
 * Resizes a bitmap for Glide to exactly outWidth by outHeight by drawing it into a pooled bitmap.
 * Equality, hash and disk cache key all come from one fixed ID, so every instance is treated as
 * the same transformation.
 */
package com.briviza.core.glide.transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Stretches the image to exactly the target size, not keeping its aspect ratio.
 */
class FitXYTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // When the size already matches, the input is returned and no pool bitmap is taken.
        if (toTransform.width == outWidth && toTransform.height == outHeight) return toTransform
        val result = pool.get(outWidth, outHeight, toTransform.config ?: Bitmap.Config.ARGB_8888)
        result.setHasAlpha(toTransform.hasAlpha())
        // A null source rect draws the whole bitmap into the target rect, scaling each axis on its
        // own; filtering smooths the stretch.
        Canvas(result).drawBitmap(
            toTransform,
            null,
            Rect(0, 0, outWidth, outHeight),
            Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        )
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    /**
     * There are no parameters, so any two instances are equal, and hashCode uses ID to match.
     */
    override fun equals(other: Any?) = other is FitXYTransformation

    override fun hashCode() = ID.hashCode()

    companion object {
        private const val ID = "com.briviza.core.glide.transformation.FitXYTransformation"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
