/*
 * Carries the three navigation arguments for the search-based add-flight screen and converts them
 * to and from a Bundle under the keys "isAddingNewTrip", "tripId" and "isReturnTrip". toBundle
 * writes all three keys. fromBundle reads each key only if it is present and otherwise uses the
 * same default as the constructor, so a Bundle made by toBundle yields equal arguments.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddFlightBySearchFragmentArgs(
    val isAddingNewTrip: Boolean = false,
    val tripId: String? = null,
    val isReturnTrip: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isAddingNewTrip", this.isAddingNewTrip)
        result.putString("tripId", this.tripId)
        result.putBoolean("isReturnTrip", this.isReturnTrip)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddFlightBySearchFragmentArgs {
            // Points the bundle at this class's loader before any value is read from it.
            bundle.classLoader = AddFlightBySearchFragmentArgs::class.java.classLoader
            val __isAddingNewTrip : Boolean
            if (bundle.containsKey("isAddingNewTrip")) {
                __isAddingNewTrip = bundle.getBoolean("isAddingNewTrip")
            } else {
                __isAddingNewTrip = false
            }
            val __tripId : String?
            if (bundle.containsKey("tripId")) {
                // A present key can still hold null, because toBundle writes tripId even when it
                // is null.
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
            return AddFlightBySearchFragmentArgs(__isAddingNewTrip, __tripId, __isReturnTrip)
        }
    }
}
