package com.briviza.core.ui.opengl.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import org.rajawali3d.materials.textures.Texture

/**
 * A Rajawali texture drawn from a drawable resource (a bitmap or a shape such as a gradient),
 * rendered into a bitmap at the drawable's own size, or [DEFAULT_SIZE] square when it has none.
 */
class DrawableTexture(
    context: Context,
    textureName: String,
    @DrawableRes drawableRes: Int
) : Texture(textureName, drawableToBitmap(context, drawableRes)) {

    companion object {
        private const val DEFAULT_SIZE = 512

        private fun drawableToBitmap(context: Context, @DrawableRes drawableRes: Int): Bitmap {
            val drawable = ContextCompat.getDrawable(context, drawableRes)
                ?: throw IllegalArgumentException("Drawable $drawableRes not found")
            val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: DEFAULT_SIZE
            val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: DEFAULT_SIZE
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
