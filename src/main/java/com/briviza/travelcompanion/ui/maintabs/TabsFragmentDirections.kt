/*
 * Builds the navigation actions that leave the main tabs screen. Each companion factory wraps its
 * arguments in a private NavDirections class, or uses ActionOnlyNavDirections when the action
 * takes no arguments. The Navigation component calls getActionId to pick the action and
 * getArguments to get a Bundle whose keys must match the names the destination reads.
 * Non-primitive arguments are written after a runtime check: Parcelable is tried before
 * Serializable, so a type that implements both is sent as a Parcelable.
 */
package com.briviza.travelcompanion.ui.maintabs

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.briviza.core.domain.entity.Trip
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import com.briviza.travelcompanion.ui.travel.SelectedInput
import com.briviza.travelcompanion.ui.traveldetails.TravelDetailsArgumentBundle
import java.io.Serializable

/**
 * The private constructor stops callers from making instances, so they use only the companion
 * functions, which return plain NavDirections and keep the concrete classes hidden.
 */
class TabsFragmentDirections private constructor() {
  private data class ActionTabsToAddFlight(
    val isAddingNewTrip: Boolean = false,
    val tripId: String? = null,
    val isReturnTrip: Boolean = false,
    val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_tabs_to_addFlight

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("isAddingNewTrip", this.isAddingNewTrip)
        // A null tripId is still written, so the key is present in the Bundle with a null value
        // rather than missing.
        result.putString("tripId", this.tripId)
        result.putBoolean("isReturnTrip", this.isReturnTrip)
        // The check is made on the class, not the value. If AddFlightMode implements neither
        // interface, the addMode key is left out and no error is raised, unlike the Trip and
        // bundle actions below.
        if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
          result.putParcelable("addMode", this.addMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
          result.putSerializable("addMode", this.addMode as Serializable)
        }
        return result
      }
  }

  /**
   * This has the same shape as the add-flight action, except that clearOnStart takes the place of
   * isAddingNewTrip.
   */
  private data class ActionTabsToTripSummary(
    val tripId: String? = null,
    val clearOnStart: Boolean = false,
    val isReturnTrip: Boolean = false,
    val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_tabs_to_tripSummary

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("tripId", this.tripId)
        result.putBoolean("clearOnStart", this.clearOnStart)
        result.putBoolean("isReturnTrip", this.isReturnTrip)
        if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
          result.putParcelable("addMode", this.addMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
          result.putSerializable("addMode", this.addMode as Serializable)
        }
        return result
      }
  }

  private data class ActionTabsToPaxNavigation(
    val trip: Trip
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_tabs_to_paxNavigation

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Trip::class.java)) {
          result.putParcelable("trip", this.trip as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Trip::class.java)) {
          result.putSerializable("trip", this.trip as Serializable)
        } else {
          // This is reached only when Trip implements neither interface, and it fails when
          // getArguments runs at navigation time, not when the directions object is created.
          throw UnsupportedOperationException(Trip::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionTabsToTravelDetails(
    val bundle: TravelDetailsArgumentBundle
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_tabs_to_travelDetails

    override fun getArguments(): Bundle {
        val result = Bundle()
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

  /**
   * The default is ORIGIN. As with addMode, the value is skipped without error if SelectedInput is
   * neither Parcelable nor Serializable.
   */
  private data class ActionTabsToTravelAirportsInput(
    val selectedInput: SelectedInput = SelectedInput.ORIGIN
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_tabs_to_travelAirportsInput

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(SelectedInput::class.java)) {
          result.putParcelable("selectedInput", this.selectedInput as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SelectedInput::class.java)) {
          result.putSerializable("selectedInput", this.selectedInput as Serializable)
        }
        return result
      }
  }

  companion object {
    /**
     * The parameters map in order onto the data class fields. For example,
     * actionTabsToAddFlight(tripId = id, isReturnTrip = true) keeps isAddingNewTrip false and
     * addMode LET_USER_CHOOSE.
     */
    fun actionTabsToAddFlight(
      isAddingNewTrip: Boolean = false,
      tripId: String? = null,
      isReturnTrip: Boolean = false,
      addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
    ): NavDirections = ActionTabsToAddFlight(isAddingNewTrip, tripId, isReturnTrip, addMode)

    fun actionTabsToTripSummary(
      tripId: String? = null,
      clearOnStart: Boolean = false,
      isReturnTrip: Boolean = false,
      addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
    ): NavDirections = ActionTabsToTripSummary(tripId, clearOnStart, isReturnTrip, addMode)

    /**
     * Action-only directions carry no arguments, so the change-endpoint and about destinations
     * receive nothing from this screen.
     */
    fun actionTabsToChangeEndpointFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tabs_to_changeEndpointFragment)

    fun actionTabsToPaxNavigation(trip: Trip): NavDirections = ActionTabsToPaxNavigation(trip)

    fun actionTabsToAboutPageFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_tabs_to_aboutPageFragment)

    fun actionTabsToTravelDetails(bundle: TravelDetailsArgumentBundle): NavDirections =
        ActionTabsToTravelDetails(bundle)

    fun actionTabsToTravelAirportsInput(selectedInput: SelectedInput = SelectedInput.ORIGIN):
        NavDirections = ActionTabsToTravelAirportsInput(selectedInput)
  }
}
