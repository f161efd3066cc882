/*
 * Holds the navigation arguments of the airport input screen and converts them to and from a
 * Bundle under the keys "inputType" and "initInput". In fromBundle, inputType is required, and a
 * missing key throws IllegalArgumentException. initInput is optional and falls back to null.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class AirportCodeInputFragmentArgs(
  val inputType: Int,
  val initInput: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("inputType", this.inputType)
    result.putString("initInput", this.initInput)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AirportCodeInputFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.classLoader = AirportCodeInputFragmentArgs::class.java.classLoader
      val __inputType : Int
      if (bundle.containsKey("inputType")) {
        __inputType = bundle.getInt("inputType")
      } else {
        throw IllegalArgumentException("Required argument \"inputType\" is missing and does not have an android:defaultValue")
      }
      val __initInput : String?
      if (bundle.containsKey("initInput")) {
        // A key that is present but holds null also yields null.
        __initInput = bundle.getString("initInput")
      } else {
        __initInput = null
      }
      return AirportCodeInputFragmentArgs(__inputType, __initInput)
    }
  }
}
