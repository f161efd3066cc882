/*
 * Carries the single required Trip argument to and from a Bundle under the key "trip". toBundle
 * picks putParcelable or putSerializable by checking at run time which interface the Trip class
 * implements. fromBundle reads the value back, so a bundle built by toBundle round-trips.
 */
package com.briviza.paxexperiencenavigation.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briviza.core.domain.entity.Trip
import java.io.Serializable

data class PaxNavigationActivityArgs(
  val trip: Trip
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(Trip::class.java)) {
      result.putParcelable("trip", this.trip as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Trip::class.java)) {
      result.putSerializable("trip", this.trip as Serializable)
    } else {
      // This is reached only if Trip implements neither interface; the check is made on the class,
      // not on the instance.
      throw UnsupportedOperationException(Trip::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PaxNavigationActivityArgs {
      // The class loader is set before reading so that a parcelled Trip can be restored with this
      // module's classes.
      bundle.classLoader = PaxNavigationActivityArgs::class.java.classLoader
      val __trip : Trip?
      if (bundle.containsKey("trip")) {
        if (Parcelable::class.java.isAssignableFrom(Trip::class.java) ||
            Serializable::class.java.isAssignableFrom(Trip::class.java)) {
          __trip = bundle.get("trip") as Trip?
        } else {
          throw UnsupportedOperationException(Trip::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key holding null is rejected, just like a missing key.
        if (__trip == null) {
          throw IllegalArgumentException("Argument \"trip\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"trip\" is missing and does not have an android:defaultValue")
      }
      return PaxNavigationActivityArgs(__trip)
    }
  }
}
