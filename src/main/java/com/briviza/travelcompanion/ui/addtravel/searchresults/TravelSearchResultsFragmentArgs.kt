/*
 * Packs the search-results argument into an Android Bundle under the key "bundle" and reads it
 * back. toBundle stores the value as Parcelable if its type implements that interface, otherwise
 * as Serializable, and otherwise throws. fromBundle applies the same type check and also rejects a
 * missing key or a null value.
 */
package com.briviza.travelcompanion.ui.addtravel.searchresults

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

data class TravelSearchResultsFragmentArgs(
  val bundle: SearchResultsArgumentBundle
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is on the declared class, not the instance, so every call takes the same branch.
    // Parcelable wins if the type implements both interfaces.
    if (Parcelable::class.java.isAssignableFrom(SearchResultsArgumentBundle::class.java)) {
      result.putParcelable("bundle", this.bundle as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(SearchResultsArgumentBundle::class.java)) {
      result.putSerializable("bundle", this.bundle as Serializable)
    } else {
      throw UnsupportedOperationException(SearchResultsArgumentBundle::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TravelSearchResultsFragmentArgs {
      // Uses this class's loader so that the app's own types can be rebuilt when the value is
      // read.
      bundle.setClassLoader(TravelSearchResultsFragmentArgs::class.java.getClassLoader())
      val __bundle : SearchResultsArgumentBundle?
      if (bundle.containsKey("bundle")) {
        if (Parcelable::class.java.isAssignableFrom(SearchResultsArgumentBundle::class.java) ||
            Serializable::class.java.isAssignableFrom(SearchResultsArgumentBundle::class.java)) {
          __bundle = bundle.get("bundle") as SearchResultsArgumentBundle?
          if (__bundle == null) {
            throw IllegalArgumentException("Argument \"bundle\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(SearchResultsArgumentBundle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // The argument has no default, so a bundle without the key is rejected rather than
        // producing an empty holder.
        throw IllegalArgumentException("Required argument \"bundle\" is missing and does not have an android:defaultValue")
      }
      return TravelSearchResultsFragmentArgs(__bundle)
    }
  }
}
