/*
 * Builds the navigation action from the scan screen to the trip summary. Its four arguments are
 * wrapped in a private NavDirections that supplies the action id and an argument Bundle. The
 * companion factory is the only way to create one, and it returns the result typed as
 * NavDirections.
 */
package com.briviza.travelcompanion.ui.addflight.byscan

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.AddFlightMode

import java.io.Serializable

class AddFlightByScanFragmentDirections private constructor() {
    private data class ActionAddFlightByScanToTripSummary(
        val tripId: String? = null,
        val clearOnStart: Boolean = false,
        val isReturnTrip: Boolean = false,
        val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_addFlightByScan_to_tripSummary

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("tripId", this.tripId)
            result.putBoolean("clearOnStart", this.clearOnStart)
            result.putBoolean("isReturnTrip", this.isReturnTrip)
            // addMode is stored as Parcelable when AddFlightMode implements it, and otherwise as
            // Serializable. If the type is neither, no "addMode" key is written at all, while the
            // other three keys are always written.
            if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                result.putParcelable("addMode", this.addMode as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                result.putSerializable("addMode", this.addMode as Serializable)
            }
            return result
        }
    }

    companion object {
        fun actionAddFlightByScanToTripSummary(
            tripId: String? = null,
            clearOnStart: Boolean = false,
            isReturnTrip: Boolean = false,
            addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
        ): NavDirections = ActionAddFlightByScanToTripSummary(tripId, clearOnStart, isReturnTrip, addMode)
    }
}
