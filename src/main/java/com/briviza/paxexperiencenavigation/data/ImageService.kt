package com.briviza.paxexperiencenavigation.data

import android.content.Context
import com.briviza.core.glide.GlideUtils

/**
 * This service consolidates preloading of images
 * required for display of cards within Pax Navigation feature via GlideUtils
 */
class ImageService(private val context: Context) {

    /*
     * Preloads images in the backing cache
     */
    fun preloadImages(urls: List<String>) = urls.forEach {
        // Each URL is preloaded separately, and an empty list preloads nothing.
        url -> GlideUtils.preloadImage(context, url)
    }
}
