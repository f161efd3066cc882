/*
 * Carries one required KiwiPresentationBundle argument for a navigation destination, converting it
 * to and from an Android Bundle under the key "kiwiPresentationBundle". toBundle writes the value
 * and fromBundle reads it back under that same key, so the two must stay in step if the key
 * changes.
 */
package com.briviza.travelcompanion.ui.addtravel.kiwipresentation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class KiwiPresentationFragmentArgs(
    val kiwiPresentationBundle: KiwiPresentationBundle,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The type check runs on the class at runtime: Parcelable is preferred, and Serializable
        // is used only when the type is not Parcelable.
        if (Parcelable::class.java.isAssignableFrom(KiwiPresentationBundle::class.java)) {
            result.putParcelable("kiwiPresentationBundle", this.kiwiPresentationBundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(KiwiPresentationBundle::class.java)) {
            result.putSerializable("kiwiPresentationBundle", this.kiwiPresentationBundle as Serializable)
        } else {
            throw UnsupportedOperationException(KiwiPresentationBundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KiwiPresentationFragmentArgs {
            // Setting the class loader before reading lets the Bundle unparcel the app's own
            // argument class.
            bundle.classLoader = KiwiPresentationFragmentArgs::class.java.classLoader
            // A missing key and a stored null are rejected separately, both with
            // IllegalArgumentException, because the argument has no default.
            if (bundle.containsKey("kiwiPresentationBundle")) {
                if (Parcelable::class.java.isAssignableFrom(KiwiPresentationBundle::class.java) || Serializable::class.java.isAssignableFrom(KiwiPresentationBundle::class.java)) {
                    val kiwiPresentationBundle = bundle.get("kiwiPresentationBundle") as KiwiPresentationBundle?
                        ?: throw IllegalArgumentException("Argument \"kiwiPresentationBundle\" is marked as non-null but was passed a null value.")
                    return KiwiPresentationFragmentArgs(kiwiPresentationBundle)
                } else {
                    throw UnsupportedOperationException(KiwiPresentationBundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"kiwiPresentationBundle\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
