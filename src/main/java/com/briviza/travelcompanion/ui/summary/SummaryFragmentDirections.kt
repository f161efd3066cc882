/*
 * Builds the navigation actions that lead away from the trip summary screen. Each action is a
 * NavDirections that pairs an action id from R with a Bundle of its arguments. Callers get these
 * only through the two companion factory functions. The private data classes keep the values, and
 * getArguments builds a fresh Bundle from them on every call. Enum arguments are stored as
 * Parcelable or Serializable, depending on which interface their class implements.
 */
package com.briviza.travelcompanion.ui.summary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.MainTab
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated; it serves only as a holder for
 * the companion factories.
 */
class SummaryFragmentDirections private constructor() {
    private data class ActionTripSummaryToAddFlight(
        val isAddingNewTrip: Boolean = false,
        val tripId: String? = null,
        val isReturnTrip: Boolean = false,
        val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
    ) : NavDirections {
        override fun getActionId() = R.id.action_tripSummary_to_addFlight

        override fun getArguments() = Bundle().apply {
            putBoolean("isAddingNewTrip", this@ActionTripSummaryToAddFlight.isAddingNewTrip)
            // tripId is written even when it is null, so the Bundle then holds the key with a null
            // value rather than lacking it.
            putString("tripId", this@ActionTripSummaryToAddFlight.tripId)
            putBoolean("isReturnTrip", this@ActionTripSummaryToAddFlight.isReturnTrip)
            // If AddFlightMode implements neither interface, addMode is left out of the Bundle
            // entirely.
            if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                putParcelable("addMode", this@ActionTripSummaryToAddFlight.addMode as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                putSerializable("addMode", this@ActionTripSummaryToAddFlight.addMode as Serializable)
            }
        }
    }

    private data class ActionTripSummaryToTabs(val selectedTab: MainTab = MainTab.TRAVEL) : NavDirections {
        override fun getActionId() = R.id.action_tripSummary_to_tabs

        override fun getArguments() = Bundle().apply {
            // As with addMode, a MainTab that implements neither interface produces an empty
            // Bundle.
            if (Parcelable::class.java.isAssignableFrom(MainTab::class.java)) {
                putParcelable("selectedTab", selectedTab as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(MainTab::class.java)) {
                putSerializable("selectedTab", selectedTab as Serializable)
            }
        }
    }

    companion object {
        /**
         * The defaults mirror those of the data class. A call with no arguments gives
         * isAddingNewTrip false, no tripId, isReturnTrip false and LET_USER_CHOOSE.
         */
        fun actionTripSummaryToAddFlight(
            isAddingNewTrip: Boolean = false,
            tripId: String? = null,
            isReturnTrip: Boolean = false,
            addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
        ): NavDirections = ActionTripSummaryToAddFlight(isAddingNewTrip, tripId, isReturnTrip, addMode)

        /**
         * Called with no argument, this opens the tabs with TRAVEL selected.
         */
        fun actionTripSummaryToTabs(selectedTab: MainTab = MainTab.TRAVEL): NavDirections =
            ActionTripSummaryToTabs(selectedTab)
    }
}
