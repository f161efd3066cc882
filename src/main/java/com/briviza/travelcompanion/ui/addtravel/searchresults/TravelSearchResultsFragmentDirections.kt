/*
 * Builds the navigation step from search results to travel details. It pairs the action id with
 * the details bundle. The outer class cannot be instantiated, so the companion factory is the only
 * way to create the action.
 */
package com.briviza.travelcompanion.ui.addtravel.searchresults

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.traveldetails.TravelDetailsArgumentBundle

import java.io.Serializable

class TravelSearchResultsFragmentDirections private constructor() {
  private data class ActionTravelSearchResultFragmentToTravelDetailsFragment(
    val bundle: TravelDetailsArgumentBundle
  ) : NavDirections {
    /**
     * The navigation graph resolves this id to the destination.
     */
    override fun getActionId(): Int = R.id.action_travelSearchResultFragment_to_travelDetailsFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Uses the same rule as the argument class: Parcelable first, Serializable second, otherwise
      // throw. The details screen must read the value under the same "bundle" key.
      if (Parcelable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
        result.putParcelable("bundle", this.bundle as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
        result.putSerializable("bundle", this.bundle as Serializable)
      } else {
        throw UnsupportedOperationException(TravelDetailsArgumentBundle::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Returns the NavDirections interface, so callers never see the private data class.
     */
    fun actionTravelSearchResultFragmentToTravelDetailsFragment(bundle: TravelDetailsArgumentBundle):
        NavDirections = ActionTravelSearchResultFragmentToTravelDetailsFragment(bundle)
  }
}
