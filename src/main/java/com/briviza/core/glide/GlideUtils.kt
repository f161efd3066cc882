package com.briviza.core.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Image loading helpers over [GlideApp]: preloading and loading with a fallback image.
 */
object GlideUtils {

    /**
     * Loads the image into Glide's caches without showing it.
     */
    fun preloadImage(context: Context, url: String) {
        GlideApp.with(context).load(url).preload()
    }

    /**
     * Makes the request load fallbackUrl when its own image fails. Changes the request in place.
     */
    fun setFallbackUrl(request: GlideRequest<Drawable>, fallbackUrl: String) {
        request.error(fallbackUrl)
    }

    @JvmName("setFallbackUrlExtension")
    fun GlideRequest<Drawable>.setFallbackUrl(fallbackUrl: String) = setFallbackUrl(this, fallbackUrl)

    fun loadWithFallback(view: ImageView, url: String, fallbackUrl: String) {
        val request = GlideApp.with(view).load(url)
        setFallbackUrl(request, fallbackUrl)
        request.into(view)
    }

    @JvmName("loadWithFallbackExtension")
    fun ImageView.loadWithFallback(url: String, fallbackUrl: String) = loadWithFallback(this, url, fallbackUrl)
}
