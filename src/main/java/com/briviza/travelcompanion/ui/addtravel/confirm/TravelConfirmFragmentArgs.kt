/*
 * Wraps a TravelConfirmArgumentBundle as navigation arguments and converts it to and from an
 * Android Bundle under the key "bundle". toBundle and fromBundle choose Parcelable or Serializable
 * storage by checking the type's interfaces at runtime. Because the wrapped type is Serializable,
 * the serializable branch is the one that runs.
 */
package com.briviza.travelcompanion.ui.addtravel.confirm

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class TravelConfirmFragmentArgs(
    val bundle: TravelConfirmArgumentBundle
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both interfaces would be stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(TravelConfirmArgumentBundle::class.java)) {
            result.putParcelable("bundle", this.bundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TravelConfirmArgumentBundle::class.java)) {
            result.putSerializable("bundle", this.bundle as Serializable)
        } else {
            throw UnsupportedOperationException(TravelConfirmArgumentBundle::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TravelConfirmFragmentArgs {
            // Setting the class loader lets the stored object be read back using this app's
            // classes.
            bundle.classLoader = TravelConfirmFragmentArgs::class.java.classLoader
            val __bundle : TravelConfirmArgumentBundle?
            if (bundle.containsKey("bundle")) {
                if (Parcelable::class.java.isAssignableFrom(TravelConfirmArgumentBundle::class.java) || Serializable::class.java.isAssignableFrom(TravelConfirmArgumentBundle::class.java)) {
                    __bundle = bundle.get("bundle") as TravelConfirmArgumentBundle?
                } else {
                    throw UnsupportedOperationException(TravelConfirmArgumentBundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected like a missing key, and both
                // cases throw IllegalArgumentException.
                if (__bundle == null) {
                    throw IllegalArgumentException("Argument \"bundle\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"bundle\" is missing and does not have an android:defaultValue")
            }
            return TravelConfirmFragmentArgs(__bundle)
        }
    }
}
