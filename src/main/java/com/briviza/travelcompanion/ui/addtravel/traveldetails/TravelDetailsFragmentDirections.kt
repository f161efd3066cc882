/*
 * Builds the navigation action that carries a TravelConfirmArgumentBundle from the travel-details
 * screen to the travel-confirm screen. Callers get it only through the companion factory, because
 * both the class constructor and the action type are private. The navigation component reads the
 * destination id and the packed arguments from the action.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.confirm.TravelConfirmArgumentBundle

import java.io.Serializable

class TravelDetailsFragmentDirections private constructor() {
  private data class ActionTravelDetailsToTravelConfirm(
    val bundle: TravelConfirmArgumentBundle
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_travel_details_to_travel_confirm

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is checked before Serializable, so a type implementing both is stored as a
      // Parcelable. The receiving screen must read the "bundle" key with the matching getter.
      if (Parcelable::class.java.isAssignableFrom(TravelConfirmArgumentBundle::class.java)) {
        result.putParcelable("bundle", this.bundle as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(TravelConfirmArgumentBundle::class.java)) {
        result.putSerializable("bundle", this.bundle as Serializable)
      } else {
        throw UnsupportedOperationException(TravelConfirmArgumentBundle::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionTravelDetailsToTravelConfirm(bundle: TravelConfirmArgumentBundle): NavDirections =
        ActionTravelDetailsToTravelConfirm(bundle)
  }
}
