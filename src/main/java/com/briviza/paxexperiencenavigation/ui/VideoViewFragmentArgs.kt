/*
 * Carries the required non-null url string under the key "url". fromBundle throws
 * IllegalArgumentException when the key is missing or maps to null. toBundle writes the url back,
 * so the two round-trip.
 */
package com.briviza.paxexperiencenavigation.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class VideoViewFragmentArgs(
  val url: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("url", this.url)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): VideoViewFragmentArgs {
      bundle.classLoader = VideoViewFragmentArgs::class.java.classLoader
      val __url : String?
      if (bundle.containsKey("url")) {
        __url = bundle.getString("url")
        if (__url == null) {
          throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      return VideoViewFragmentArgs(__url)
    }
  }
}
