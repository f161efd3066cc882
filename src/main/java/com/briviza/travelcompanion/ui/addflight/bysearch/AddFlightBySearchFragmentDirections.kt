/*
 * Builds the navigation actions that leave the search-based add-flight screen: one to the trip
 * summary and one to airport code input. Callers use the companion factory functions, which create
 * the private data classes and return them only as NavDirections. The navigation component then
 * reads the action id and the argument Bundle from them. Each getArguments writes every argument,
 * nulls included, under fixed string keys that the destination must read by the same names.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import java.io.Serializable

class AddFlightBySearchFragmentDirections private constructor() {
    private data class ActionAddFlightBySearchToTripSummary(
        val tripId: String? = null,
        val clearOnStart: Boolean = false,
        val isReturnTrip: Boolean = false,
        val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_addFlightBySearch_to_tripSummary

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("tripId", this.tripId)
            result.putBoolean("clearOnStart", this.clearOnStart)
            result.putBoolean("isReturnTrip", this.isReturnTrip)
            // The test is on the AddFlightMode class, not on the value, so every mode takes the
            // same branch. If the class is neither Parcelable nor Serializable, the "addMode" key
            // is left out of the Bundle.
            if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                result.putParcelable("addMode", this.addMode as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                result.putSerializable("addMode", this.addMode as Serializable)
            }
            return result
        }
    }

    private data class ActionAddFlightBySearchToAirportCodeInput(
        val inputType: Int,
        val initInput: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_addFlightBySearch_to_airportCodeInput

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("inputType", this.inputType)
            result.putString("initInput", this.initInput)
            return result
        }
    }

    companion object {
        fun actionAddFlightBySearchToTripSummary(
            tripId: String? = null,
            clearOnStart: Boolean = false,
            isReturnTrip: Boolean = false,
            addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
        ): NavDirections = ActionAddFlightBySearchToTripSummary(tripId, clearOnStart,
                isReturnTrip, addMode)

        /**
         * inputType has no default, so every caller must pass it, while initInput may be left
         * null.
         */
        fun actionAddFlightBySearchToAirportCodeInput(inputType: Int, initInput: String? = null):
                NavDirections = ActionAddFlightBySearchToAirportCodeInput(inputType, initInput)
    }
}
