/*
 * Carries the TravelSearchArgumentBundle navigation argument to and from an Android Bundle under
 * the key "bundle". toBundle stores it as Parcelable or Serializable depending on which interface
 * the type implements. fromBundle reads it back and throws when the key is absent or holds null.
 */
package com.briviza.travelcompanion.ui.addtravel.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class TravelSearchFragmentArgs(
    val bundle: TravelSearchArgumentBundle
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // TravelSearchArgumentBundle declares only Serializable, so this check is false and the
        // Serializable branch runs.
        if (Parcelable::class.java.isAssignableFrom(TravelSearchArgumentBundle::class.java)) {
            result.putParcelable("bundle", this.bundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TravelSearchArgumentBundle::class.java)) {
            result.putSerializable("bundle", this.bundle as Serializable)
        } else {
            throw UnsupportedOperationException(TravelSearchArgumentBundle::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TravelSearchFragmentArgs {
            // Sets the class loader so the stored object's class can be resolved when the bundle
            // is read.
            bundle.setClassLoader(TravelSearchFragmentArgs::class.java.classLoader)
            val __bundle : TravelSearchArgumentBundle?
            if (bundle.containsKey("bundle")) {
                if (Parcelable::class.java.isAssignableFrom(TravelSearchArgumentBundle::class.java) ||
                    Serializable::class.java.isAssignableFrom(TravelSearchArgumentBundle::class.java)) {
                    // A present key is cast to the nullable type, so a stored null passes the cast
                    // and is rejected just below.
                    __bundle = bundle.get("bundle") as TravelSearchArgumentBundle?
                } else {
                    throw UnsupportedOperationException(TravelSearchArgumentBundle::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__bundle == null) {
                    throw IllegalArgumentException("Argument \"bundle\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bundle\" is missing and does not have an android:defaultValue")
            }
            return TravelSearchFragmentArgs(__bundle)
        }
    }
}
