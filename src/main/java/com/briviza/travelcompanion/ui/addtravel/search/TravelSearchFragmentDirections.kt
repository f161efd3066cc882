/*
 * Provides the navigation action from the travel search screen to the search loading screen,
 * packaging a RoutesSearchArgumentBundle as the action's arguments under the key "bundle".
 */
package com.briviza.travelcompanion.ui.addtravel.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.searchloading.RoutesSearchArgumentBundle
import java.io.Serializable

/**
 * Not instantiable; callers use the companion factory, which keeps the concrete NavDirections
 * class hidden.
 */
class TravelSearchFragmentDirections private constructor() {
    private data class ActionTravelSearchFragmentToSearchLoadingFragment(
        val bundle: RoutesSearchArgumentBundle,
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_travelSearchFragment_to_searchLoadingFragment

        /**
         * Builds a fresh Bundle on each call, choosing putParcelable or putSerializable from the
         * interfaces RoutesSearchArgumentBundle implements, and throws if it has neither.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(RoutesSearchArgumentBundle::class.java)) {
                    result.putParcelable("bundle", this.bundle as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(RoutesSearchArgumentBundle::class.java)) {
                    result.putSerializable("bundle", this.bundle as Serializable)
                } else {
                    throw UnsupportedOperationException(RoutesSearchArgumentBundle::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * The returned NavDirections pairs this action id with the given argument.
         */
        fun actionTravelSearchFragmentToSearchLoadingFragment(bundle: RoutesSearchArgumentBundle):
                NavDirections = ActionTravelSearchFragmentToSearchLoadingFragment(bundle)
    }
}
