/*
 * Carries this screen's single required argument, a TravelDetailsArgumentBundle, to and from an
 * Android Bundle under the key "bundle". toBundle writes it as Parcelable or Serializable
 * depending on which interface the type implements, and fromBundle reads it back. Both throw
 * UnsupportedOperationException when the type implements neither.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

public data class TravelDetailsFragmentArgs(
  public val bundle: TravelDetailsArgumentBundle
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type implementing both interfaces is stored as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
      result.putParcelable("bundle", this.bundle as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
      result.putSerializable("bundle", this.bundle as Serializable)
    } else {
      throw UnsupportedOperationException(TravelDetailsArgumentBundle::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): TravelDetailsFragmentArgs {
      // Sets the loader so the argument's class can be found when the value is unmarshalled.
      bundle.setClassLoader(TravelDetailsFragmentArgs::class.java.classLoader)
      val __bundle : TravelDetailsArgumentBundle?
      if (bundle.containsKey("bundle")) {
        if (Parcelable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java) ||
            Serializable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
          __bundle = bundle.get("bundle") as TravelDetailsArgumentBundle?
        } else {
          throw UnsupportedOperationException(TravelDetailsArgumentBundle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The argument has no default, so a missing key and a stored null both end in
        // IllegalArgumentException, each with its own message.
        if (__bundle == null) {
          throw IllegalArgumentException("Argument \"bundle\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bundle\" is missing and does not have an android:defaultValue")
      }
      return TravelDetailsFragmentArgs(__bundle)
    }
  }
}
