/*
 * Carries the booking URL between navigation destinations inside a Bundle under the key
 * "bookingUrl". toBundle writes that key and fromBundle reads it back, so both must use the same
 * key.
 */
package com.briviza.travelcompanion.ui.addtravel.confirm

import android.os.Bundle
import androidx.navigation.NavArgs

data class TravelConfirmWebViewFragmentArgs(
  val bookingUrl: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("bookingUrl", this.bookingUrl)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TravelConfirmWebViewFragmentArgs {
      bundle.setClassLoader(TravelConfirmWebViewFragmentArgs::class.java.classLoader)
      val __bookingUrl : String?
      if (bundle.containsKey("bookingUrl")) {
        __bookingUrl = bundle.getString("bookingUrl")
        if (__bookingUrl == null) {
          throw IllegalArgumentException("Argument \"bookingUrl\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bookingUrl\" is missing and does not have an android:defaultValue")
      }
      return TravelConfirmWebViewFragmentArgs(__bookingUrl)
    }
  }
}
