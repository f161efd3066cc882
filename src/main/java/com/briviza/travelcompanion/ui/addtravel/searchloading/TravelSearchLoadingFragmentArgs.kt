/*
 * Converts the search loading screen's argument object to and from an Android Bundle under the
 * single key "bundle". toBundle checks at runtime which interface RoutesSearchArgumentBundle
 * implements and picks putParcelable or putSerializable. fromBundle reads the same key back, so
 * both sides must agree on that key.
 */
package com.briviza.travelcompanion.ui.addtravel.searchloading

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class TravelSearchLoadingFragmentArgs(
        val bundle: RoutesSearchArgumentBundle
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(RoutesSearchArgumentBundle::class.java)) {
            result.putParcelable("bundle", this.bundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(RoutesSearchArgumentBundle::class.java)) {
            result.putSerializable("bundle", this.bundle as Serializable)
        } else {
            throw UnsupportedOperationException(RoutesSearchArgumentBundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TravelSearchLoadingFragmentArgs {
            // The class loader is set so the Bundle can rebuild the stored object from this app's
            // classes when it is read.
            bundle.classLoader = TravelSearchLoadingFragmentArgs::class.java.classLoader
            val __bundle : RoutesSearchArgumentBundle?
            if (bundle.containsKey("bundle")) {
                if (Parcelable::class.java.isAssignableFrom(RoutesSearchArgumentBundle::class.java) || Serializable::class.java.isAssignableFrom(RoutesSearchArgumentBundle::class.java)) {
                    // A stored value of any other type makes this cast throw ClassCastException.
                    __bundle = bundle.get("bundle") as RoutesSearchArgumentBundle?
                } else {
                    throw UnsupportedOperationException(RoutesSearchArgumentBundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected the same way as a missing key,
                // because the argument cannot be null.
                if (__bundle == null) {
                    throw IllegalArgumentException("Argument \"bundle\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bundle\" is missing and does not have an android:defaultValue")
            }
            return TravelSearchLoadingFragmentArgs(__bundle)
        }
    }
}
