/*
 * Wraps the screen's single navigation argument and converts it to and from a Bundle under the key
 * "argumentBundle". toBundle stores it as Parcelable or Serializable, depending on which interface
 * the argument type implements at runtime. fromBundle reads it back and throws if the key is
 * absent, the value is null, or the type implements neither interface.
 */
package com.briviza.paxexperiencenavigation.ui.fullscreencard

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class FullScreenCardFragmentArgs(
    val argumentBundle: FullScreenCardArgumentBundle
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(FullScreenCardArgumentBundle::class.java)) {
            result.putParcelable("argumentBundle", this.argumentBundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FullScreenCardArgumentBundle::class.java)) {
            result.putSerializable("argumentBundle", this.argumentBundle as Serializable)
        } else {
            throw UnsupportedOperationException(FullScreenCardArgumentBundle::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        @Suppress("MISSING_DEPENDENCY_CLASS", "UNRESOLVED_REFERENCE_WRONG_RECEIVER",
                "FUNCTION_CALL_EXPECTED")
        fun fromBundle(bundle: Bundle): FullScreenCardFragmentArgs {
            // The bundle must use this class's loader, or the custom argument type cannot be
            // unmarshalled when get is called.
            bundle.classLoader = FullScreenCardFragmentArgs::class.java.classLoader
            val __argumentBundle : FullScreenCardArgumentBundle?
            if (bundle.containsKey("argumentBundle")) {
                if (Parcelable::class.java.isAssignableFrom(FullScreenCardArgumentBundle::class.java) ||
                        Serializable::class.java.isAssignableFrom(FullScreenCardArgumentBundle::class.java)) {
                    __argumentBundle =
                            bundle.get("argumentBundle") as FullScreenCardArgumentBundle?
                } else {
                    throw UnsupportedOperationException(FullScreenCardArgumentBundle::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, because the argument is
                // non-null.
                if (__argumentBundle == null) {
                    throw IllegalArgumentException("Argument \"argumentBundle\" is marked as non-null but was passed a null value.")
                }
            } else {
                // The argument has no default value, so a bundle without the key cannot produce an
                // instance.
                throw IllegalArgumentException("Required argument \"argumentBundle\" is missing and does not have an android:defaultValue")
            }
            return FullScreenCardFragmentArgs(__argumentBundle)
        }
    }
}
