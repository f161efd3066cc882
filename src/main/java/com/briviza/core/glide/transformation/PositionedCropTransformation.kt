/*
 * Crops a bitmap for Glide. It scales the bitmap so that it covers the target on both axes, shifts
 * the overflowing axis by the given fraction of its overflow, and draws the result into a pooled
 * bitmap. Both fractions take part in equality, hash and disk cache key.
 */
package com.briviza.core.glide.transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Scales the image to fill the target size, like a center crop, but keeps the part at the given
 * position: xPercent / yPercent 0 keep the left / top edge, 1 the right / bottom edge, 0.5 the
 * center.
 */
class PositionedCropTransformation(
    private val xPercent: Float,
    private val yPercent: Float
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (toTransform.width == outWidth && toTransform.height == outHeight) return toTransform

        val scale: Float
        var dx = 0f
        var dy = 0f
        // This is an aspect test by cross-multiplying: 200x100 into 100x100 gives 20000 > 10000,
        // so the source is wider; then scale = 100/100 = 1 and dx = (100 - 200) * xPercent, which
        // is -50 at 0.5.
        if (toTransform.width * outHeight > outWidth * toTransform.height) {
            scale = outHeight.toFloat() / toTransform.height
            dx = (outWidth - toTransform.width * scale) * xPercent
        } else {
            scale = outWidth.toFloat() / toTransform.width
            dy = (outHeight - toTransform.height * scale) * yPercent
        }
        val matrix = Matrix().apply {
            setScale(scale, scale)
            // Adding 0.5 and truncating to Int puts the offset on a whole pixel.
            postTranslate((dx + 0.5f).toInt().toFloat(), (dy + 0.5f).toInt().toFloat())
        }

        // A bitmap's config can be null; ARGB_8888 is used then.
        val result = pool.get(outWidth, outHeight, toTransform.config ?: Bitmap.Config.ARGB_8888)
        result.setHasAlpha(toTransform.hasAlpha())
        Canvas(result).drawBitmap(toTransform, matrix, Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG))
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // Two floats of four bytes each are added, so different positions give different disk
        // cache keys.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(xPercent).putFloat(yPercent).array())
    }

    override fun equals(other: Any?) =
        other is PositionedCropTransformation && other.xPercent == xPercent && other.yPercent == yPercent

    override fun hashCode() = 31 * (31 * ID.hashCode() + xPercent.hashCode()) + yPercent.hashCode()

    companion object {
        private const val ID = "com.briviza.core.glide.transformation.PositionedCropTransformation"
        private val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
