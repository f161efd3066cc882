/*
 * Describes the two navigation actions out of the add-flight-by-number screen as NavDirections
 * that a NavController can follow. The constructor and the trip-summary class are private, so
 * callers can reach these actions only through the companion's factory methods. The trip-summary
 * action carries four arguments in a Bundle that is built each time getArguments is called, while
 * the flight-number-input action carries none.
 */
package com.briviza.travelcompanion.ui.addflight.bynumber

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import java.io.Serializable

@Suppress("UNUSED", "PrivatePropertyName", "ObjectPropertyName", "ClassName")
class AddFlightByNumberFragmentDirections private constructor() {
        private data class ActionAddFlightByNumberToTripSummary(
            val tripId: String? = null,
            val clearOnStart: Boolean = false,
            val isReturnTrip: Boolean = false,
            val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
        ) : NavDirections {
            override fun getActionId(): Int = R.id.action_addFlightByNumber_to_tripSummary

            override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("tripId", this.tripId)
                result.putBoolean("clearOnStart", this.clearOnStart)
                result.putBoolean("isReturnTrip", this.isReturnTrip)
                // addMode is stored according to whichever of Parcelable or Serializable its class
                // implements, checked at run time with Parcelable tried first; if it implements
                // neither, the Bundle gets no addMode entry.
                if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                    result.putParcelable("addMode", this.addMode as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                    result.putSerializable("addMode", this.addMode as Serializable)
                }
                return result
            }
        }

        companion object {
            fun actionAddFlightByNumberToTripSummary(
                tripId: String? = null,
                clearOnStart: Boolean = false,
                isReturnTrip: Boolean = false,
                addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
            ): NavDirections =
                    ActionAddFlightByNumberToTripSummary(
                            tripId,
                    			clearOnStart,
                    			isReturnTrip,
                    			addMode
                    )

            /**
             * ActionOnlyNavDirections fits here because this action passes no arguments, so its
             * getArguments yields an empty Bundle.
             */
            fun actionAddFlightByNumberToFlightNumberInput(): NavDirections =
                    ActionOnlyNavDirections(R.id.action_addFlightByNumber_to_flightNumberInput)
        }
    }
