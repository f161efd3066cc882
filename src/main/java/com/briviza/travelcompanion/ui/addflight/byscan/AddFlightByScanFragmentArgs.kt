/*
 * Holds the scan screen's three navigation arguments and converts them to and from a Bundle keyed
 * by the property names. toBundle writes every key, and fromBundle reads each key only when it is
 * present, falling back to the same defaults as the constructor. A Bundle from toBundle therefore
 * gives back an equal instance, and an empty Bundle gives the all-default one.
 */
package com.briviza.travelcompanion.ui.addflight.byscan

import android.os.Bundle

import androidx.navigation.NavArgs

data class AddFlightByScanFragmentArgs(
    val isAddingNewTrip: Boolean = false,
    val tripId: String? = null,
    val isReturnTrip: Boolean = false
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isAddingNewTrip", this.isAddingNewTrip)
        result.putString("tripId", this.tripId)
        result.putBoolean("isReturnTrip", this.isReturnTrip)
        return result
    }

    companion object {
        @JvmStatic
        @SuppressWarnings("Recycle")
        fun fromBundle(bundle: Bundle): AddFlightByScanFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = AddFlightByScanFragmentArgs::class.java.classLoader
            val __isAddingNewTrip : Boolean
            if (bundle.containsKey("isAddingNewTrip")) {
                __isAddingNewTrip = bundle.getBoolean("isAddingNewTrip")
            } else {
                __isAddingNewTrip = false
            }
            // If the key is present but holds null, getString returns null, so this gives the same
            // result as a missing key.
            val __tripId : String?
            if (bundle.containsKey("tripId")) {
                __tripId = bundle.getString("tripId")
            } else {
                __tripId = null
            }
            val __isReturnTrip : Boolean
            if (bundle.containsKey("isReturnTrip")) {
                __isReturnTrip = bundle.getBoolean("isReturnTrip")
            } else {
                __isReturnTrip = false
            }
            return AddFlightByScanFragmentArgs(__isAddingNewTrip, __tripId, __isReturnTrip)
        }
    }
}
