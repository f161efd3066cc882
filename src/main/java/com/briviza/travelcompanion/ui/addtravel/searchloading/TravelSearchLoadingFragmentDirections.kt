/*
 * Provides the single navigation action from the search loading screen to the search results
 * screen. The companion factory wraps a SearchResultsArgumentBundle in a private NavDirections.
 * That object supplies the action id from R.id and packs its arguments under the key "bundle". The
 * outer class has a private constructor, so callers only use the factory.
 */
package com.briviza.travelcompanion.ui.addtravel.searchloading

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.searchresults.SearchResultsArgumentBundle
import java.io.Serializable

class TravelSearchLoadingFragmentDirections private constructor() {
    /**
     * A data class, so two actions carrying equal bundles compare equal.
     */
    private data class ActionTravelSearchLoadingFragmentToTravelSearchResultsFragment(
            val bundle: SearchResultsArgumentBundle
    ) : NavDirections {
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is preferred over Serializable; if the type is neither, the exception
            // surfaces only when the arguments are requested during navigation.
            if (Parcelable::class.java.isAssignableFrom(SearchResultsArgumentBundle::class.java)) {
                result.putParcelable("bundle", this.bundle as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(SearchResultsArgumentBundle::class.java)) {
                result.putSerializable("bundle", this.bundle as Serializable)
            } else {
                throw UnsupportedOperationException(SearchResultsArgumentBundle::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun getActionId(): Int = R.id.action_travelSearchLoadingFragment_to_travelSearchResultsFragment
    }

    companion object {
        fun actionTravelSearchLoadingFragmentToTravelSearchResultsFragment(bundle:
                SearchResultsArgumentBundle): NavDirections =
                ActionTravelSearchLoadingFragmentToTravelSearchResultsFragment(bundle)
    }
}
