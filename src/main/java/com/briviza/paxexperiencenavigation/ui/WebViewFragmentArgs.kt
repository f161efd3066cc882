/*
 * Moves the web view screen's argument into and out of a Bundle: toBundle writes it, and
 * fromBundle reads it back and rejects both an absent key and a null value, so every instance
 * holds a url.
 */
package com.briviza.paxexperiencenavigation.ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of the web view screen: the required url, stored under the key "url".
 */
data class WebViewFragmentArgs(
    val url: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            // Set before any read, because reading may unpack the bundle's contents with this
            // loader.
            bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
            val __url: String?
            if (bundle.containsKey("url")) {
                __url = bundle.getString("url")
                if (__url == null) {
                    // A key that is present but holds null fails here, as an absent key fails
                    // below.
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            return WebViewFragmentArgs(__url)
        }
    }
}
