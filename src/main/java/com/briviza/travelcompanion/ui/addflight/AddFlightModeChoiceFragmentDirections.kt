/*
 * Builds the navigation directions that lead from the add-flight mode choice screen to the search,
 * number and scan screens. Each companion factory wraps its arguments in a private data class that
 * implements NavDirections. The navigation controller then reads the action id and the Bundle
 * returned by getArguments. All three actions carry the same keys, isAddingNewTrip, tripId and
 * isReturnTrip, which default to false, null and false.
 */
package com.briviza.travelcompanion.ui.addflight

import android.os.Bundle
import androidx.navigation.NavDirections
import com.briviza.travelcompanion.R

/**
 * The private constructor means the class cannot be instantiated, so it serves only as a namespace
 * for the companion factories.
 */
class AddFlightModeChoiceFragmentDirections private constructor() {
  /**
   * Being a data class, two directions with the same three values compare equal.
   */
  private data class ActionAddFlightToAddBySearch(
    val isAddingNewTrip: Boolean = false,
    val tripId: String? = null,
    val isReturnTrip: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_addFlight_to_addBySearch

    /**
     * A new Bundle is built on every call, and a null tripId is still stored under its key. The
     * destination must read the same key strings written here.
     */
    override fun getArguments(): Bundle = Bundle().apply {
      putBoolean("isAddingNewTrip", this@ActionAddFlightToAddBySearch.isAddingNewTrip)
      putString("tripId", this@ActionAddFlightToAddBySearch.tripId)
      putBoolean("isReturnTrip", this@ActionAddFlightToAddBySearch.isReturnTrip)
    }
  }

  private data class ActionAddFlightToAddByNumber(
    val isAddingNewTrip: Boolean = false,
    val tripId: String? = null,
    val isReturnTrip: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_addFlight_to_addByNumber

    override fun getArguments(): Bundle = Bundle().apply {
      putBoolean("isAddingNewTrip", this@ActionAddFlightToAddByNumber.isAddingNewTrip)
      putString("tripId", this@ActionAddFlightToAddByNumber.tripId)
      putBoolean("isReturnTrip", this@ActionAddFlightToAddByNumber.isReturnTrip)
    }
  }

  private data class ActionAddFlightToAddByScan(
    val isAddingNewTrip: Boolean = false,
    val tripId: String? = null,
    val isReturnTrip: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_addFlight_to_addByScan

    override fun getArguments(): Bundle = Bundle().apply {
      putBoolean("isAddingNewTrip", this@ActionAddFlightToAddByScan.isAddingNewTrip)
      putString("tripId", this@ActionAddFlightToAddByScan.tripId)
      putBoolean("isReturnTrip", this@ActionAddFlightToAddByScan.isReturnTrip)
    }
  }

  companion object {
    /**
     * The factories return the NavDirections interface, so callers never see the private classes
     * and depend only on the action id and arguments.
     */
    fun actionAddFlightToAddBySearch(
      isAddingNewTrip: Boolean = false,
      tripId: String? = null,
      isReturnTrip: Boolean = false
    ): NavDirections = ActionAddFlightToAddBySearch(isAddingNewTrip, tripId, isReturnTrip)

    fun actionAddFlightToAddByNumber(
      isAddingNewTrip: Boolean = false,
      tripId: String? = null,
      isReturnTrip: Boolean = false
    ): NavDirections = ActionAddFlightToAddByNumber(isAddingNewTrip, tripId, isReturnTrip)

    fun actionAddFlightToAddByScan(
      isAddingNewTrip: Boolean = false,
      tripId: String? = null,
      isReturnTrip: Boolean = false
    ): NavDirections = ActionAddFlightToAddByScan(isAddingNewTrip, tripId, isReturnTrip)
  }
}
