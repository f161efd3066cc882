/*
 * Converts the single selectedInput navigation argument between an Android Bundle and a typed
 * value, defaulting to ORIGIN. toBundle and fromBundle both use the "selectedInput" key. Because
 * every Kotlin enum is Serializable, toBundle takes the putSerializable branch. fromBundle turns a
 * missing key into ORIGIN but rejects a key that is present and holds null.
 */
package com.briviza.travelcompanion.ui.travel

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class TravelAirportsInputFragmentArgs(
        val selectedInput: SelectedInput = SelectedInput.ORIGIN
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(SelectedInput::class.java)) {
            result.putParcelable("selectedInput", this.selectedInput as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SelectedInput::class.java)) {
            result.putSerializable("selectedInput", this.selectedInput as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TravelAirportsInputFragmentArgs {
            // Pointing the Bundle at this class's loader lets it resolve the stored SelectedInput
            // class when it reads its contents.
            bundle.classLoader = TravelAirportsInputFragmentArgs::class.java.classLoader
            return TravelAirportsInputFragmentArgs(
                    if (bundle.containsKey("selectedInput")) {
                        if (Parcelable::class.java.isAssignableFrom(SelectedInput::class.java) ||
                                Serializable::class.java.isAssignableFrom(SelectedInput::class.java)) {
                            bundle.get("selectedInput") as SelectedInput?
                                    ?: throw IllegalArgumentException("Argument \"selectedInput\" is marked as non-null but was passed a null value.")
                        } else {
                            throw UnsupportedOperationException(SelectedInput::class.java.name + " must implement Parcelable or Serializable or must" +
                                    " be an Enum.")
                        }
                    } else {
                        // A missing key yields ORIGIN, the same value as the constructor default,
                        // so an empty Bundle opens the origin input.
                        SelectedInput.ORIGIN
                    }
            )
        }
    }
}
