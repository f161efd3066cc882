/*
 * Holds one shared Earth texture decoded from a bundled mipmap resource. loadEarthTextureAsync
 * returns the held texture while its bitmap still exists; otherwise it decodes the resource
 * through loadBitmapAsync and wraps the result in a new Texture. clearCache recycles and drops
 * that bitmap, so the next load decodes again.
 */
package com.briviza.core.ui.opengl.earth

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.briviza.core.R

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.rajawali3d.materials.textures.Texture
import org.rajawali3d.materials.textures.TextureManager

/**
 * Singleton class with texture already loaded into memory
 */
object TextureLoader {

    private var earthTexture: Texture? = null

    private fun loadBitmapAsync(
        resourceId: Int,
        useIoScheduler: Boolean,
        onTextureLoaded: ((Bitmap) -> Unit)?
    ) {
        // Decoding reads resources through the Rajawali TextureManager's context, so that context
        // must be set before loading.
        val bitmapSingle = Single.fromCallable {
            val options = BitmapFactory.Options().apply {
                inScaled = false // no pre-scaling
                // RGB_565 keeps 2 bytes per pixel and has no alpha channel.
                inPreferredConfig = Bitmap.Config.RGB_565
            }
            val textureManager = TextureManager.getInstance()
            BitmapFactory.decodeResource(textureManager.context.resources, resourceId, options)
        }
        val finishConsumer = onTextureLoaded?.let { consumer ->
            Consumer<Bitmap> {
                consumer.invoke(it)
            }
        }
        // There is no observeOn, so on the IO path the callback runs on an IO thread; otherwise
        // decoding and the callback run on the calling thread before this returns.
        if (useIoScheduler) {
            bitmapSingle
                .subscribeOn(Schedulers.io())
                .subscribe(finishConsumer)
        } else {
            bitmapSingle.subscribe(finishConsumer)
        }
    }

    fun loadEarthTextureAsync(
        subscribeOnIO: Boolean,
        onLoaded: ((Texture) -> Unit)? = null
    ) {
        // A missing texture and a bitmap cleared by clearCache both lead to a fresh decode.
        if (earthTexture?.bitmap != null) {
            onLoaded?.invoke(earthTexture!!)
        } else {
            loadBitmapAsync(R.mipmap.earth_loading_map, subscribeOnIO) {
                earthTexture = Texture("earthTexture", it)
                onLoaded?.invoke(earthTexture!!)
            }
        }
    }

    fun clearCache() {
        earthTexture?.bitmap?.recycle()
        earthTexture?.bitmap = null
    }
}
