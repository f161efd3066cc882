/*
 * Carries the three navigation arguments of the add-flight-by-number screen and converts them to
 * and from a Bundle under keys matching the property names. toBundle always writes all three keys.
 * fromBundle reads each key only if it is present and otherwise uses the same defaults as the
 * constructor, so a Bundle from toBundle converts back to an equal object.
 */
package com.briviza.travelcompanion.ui.addflight.bynumber

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddFlightByNumberFragmentArgs(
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
            @Suppress("UNCHECKED_CAST")
            @JvmStatic
            fun fromBundle(bundle: Bundle): AddFlightByNumberFragmentArgs {
                bundle.classLoader = AddFlightByNumberFragmentArgs::class.java.classLoader
                val __isAddingNewTrip : Boolean
                if (bundle.containsKey("isAddingNewTrip")) {
                    __isAddingNewTrip = bundle.getBoolean("isAddingNewTrip")
                } else {
                    __isAddingNewTrip = false
                }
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
                return AddFlightByNumberFragmentArgs(__isAddingNewTrip, __tripId, __isReturnTrip)
            }
        }
    }
