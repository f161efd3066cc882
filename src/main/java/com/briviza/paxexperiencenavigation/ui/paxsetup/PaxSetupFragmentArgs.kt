/*
 * Reads and writes this screen's one required argument, a PaxSetupArgumentBundle stored under the
 * key "bundle", for the navigation library. toBundle and fromBundle use the same key and choose
 * between Parcelable and Serializable storage based on the argument's class. Reading fails fast
 * when the key is missing, when the stored value is null, or when the class implements neither
 * interface.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class PaxSetupFragmentArgs(
    val bundle: PaxSetupArgumentBundle
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The checks test the declared class, not the instance, so every call for this type takes
        // the same branch; a type implementing both interfaces is stored as Parcelable because
        // that check comes first.
        if (Parcelable::class.java.isAssignableFrom(PaxSetupArgumentBundle::class.java)) {
            result.putParcelable("bundle", this.bundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PaxSetupArgumentBundle::class.java)) {
            result.putSerializable("bundle", this.bundle as Serializable)
        } else {
            throw UnsupportedOperationException(PaxSetupArgumentBundle::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PaxSetupFragmentArgs {
            // Setting the class loader lets the Bundle rebuild a Parcelable argument whose class
            // comes from this module.
            bundle.classLoader = PaxSetupFragmentArgs::class.java.classLoader
            val __bundle : PaxSetupArgumentBundle?
            if (bundle.containsKey("bundle")) {
                if (Parcelable::class.java.isAssignableFrom(PaxSetupArgumentBundle::class.java) ||
                    Serializable::class.java.isAssignableFrom(PaxSetupArgumentBundle::class.java)) {
                    // A key that is present but holds null passes the cast and is then rejected,
                    // since the argument is non-null.
                    __bundle = bundle.get("bundle") as PaxSetupArgumentBundle?
                    if (__bundle == null) {
                        throw IllegalArgumentException("Argument \"bundle\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(PaxSetupArgumentBundle::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // There is no default value, so a Bundle without the key cannot produce these
                // args.
                throw IllegalArgumentException("Required argument \"bundle\" is missing and does not have an android:defaultValue")
            }
            return PaxSetupFragmentArgs(__bundle)
        }
    }
}
