/*
 * Builds NavDirections for leaving the travel confirm screen: one action goes to the timeline
 * screen carrying a Trip, and another goes to the kiwi presentation screen carrying a
 * KiwiPresentationBundle. Callers use the companion factories, which hide the private direction
 * classes. Each class pairs a nav action id with a Bundle built when getArguments is called, under
 * a fixed key.
 */
package com.briviza.travelcompanion.ui.addtravel.confirm

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briviza.core.domain.entity.Trip
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.kiwipresentation.KiwiPresentationBundle
import java.io.Serializable

/**
 * The private constructor prevents instances, so only the companion factories are used.
 */
class TravelConfirmFragmentDirections private constructor() {
    private data class ActionTravelConfirmFragmentToTimelineScreen(
        val trip: Trip
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_travelConfirmFragment_to_timelineScreen
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // The Trip is stored under "trip" as Parcelable when Trip implements it, and
                // otherwise as Serializable. A Trip implementing neither makes getArguments throw
                // UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(Trip::class.java)) {
                    result.putParcelable("trip", this.trip as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Trip::class.java)) {
                    result.putSerializable("trip", this.trip as Serializable)
                } else {
                    throw UnsupportedOperationException(Trip::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    private data class ActionTravelConfirmFragmentToKiwiPresentationFragment(
        val kiwiPresentationBundle: KiwiPresentationBundle
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_travelConfirmFragment_to_kiwiPresentationFragment
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // The same choice applies to the presentation bundle under
                // "kiwiPresentationBundle", and the destination must read it with that exact key.
                if (Parcelable::class.java.isAssignableFrom(KiwiPresentationBundle::class.java)) {
                    result.putParcelable("kiwiPresentationBundle", this.kiwiPresentationBundle as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(KiwiPresentationBundle::class.java)) {
                    result.putSerializable("kiwiPresentationBundle", this.kiwiPresentationBundle as Serializable)
                } else {
                    throw UnsupportedOperationException(KiwiPresentationBundle::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * Returns the NavDirections interface so callers can pass it to NavController.navigate
         * without seeing the private type.
         */
        fun actionTravelConfirmFragmentToTimelineScreen(trip: Trip): NavDirections =
            ActionTravelConfirmFragmentToTimelineScreen(trip)

        fun actionTravelConfirmFragmentToKiwiPresentationFragment(kiwiPresentationBundle:
                KiwiPresentationBundle): NavDirections =
            ActionTravelConfirmFragmentToKiwiPresentationFragment(kiwiPresentationBundle)
    }
}
