/*
 * Holds the chooser's navigation arguments and converts them to and from a Bundle under fixed
 * string keys. A missing key falls back to the constructor default: false, null, false and
 * LET_USER_CHOOSE. Because AddFlightMode is an enum, and so Serializable but not Parcelable,
 * addMode travels through the Serializable branch. An addMode that is present but null is
 * rejected.
 */
package com.briviza.travelcompanion.ui.addflight

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

data class AddFlightModeChoiceFragmentArgs(
    val isAddingNewTrip: Boolean = false,
    val tripId: String? = null,
    val isReturnTrip: Boolean = false,
    val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isAddingNewTrip", this.isAddingNewTrip)
        result.putString("tripId", this.tripId)
        result.putBoolean("isReturnTrip", this.isReturnTrip)
        // For the enum this check is false, so the Serializable branch below stores addMode.
        if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
            result.putParcelable("addMode", this.addMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
            result.putSerializable("addMode", this.addMode as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddFlightModeChoiceFragmentArgs {
            // Sets the class loader so that reading the serialized addMode can resolve the enum
            // class.
            bundle.setClassLoader(AddFlightModeChoiceFragmentArgs::class.java.classLoader)
            val __isAddingNewTrip: Boolean
            if (bundle.containsKey("isAddingNewTrip")) {
                __isAddingNewTrip = bundle.getBoolean("isAddingNewTrip")
            } else {
                __isAddingNewTrip = false
            }
            val __tripId: String?
            if (bundle.containsKey("tripId")) {
                // A key stored with a null value still yields null here, the same as a missing
                // key.
                __tripId = bundle.getString("tripId")
            } else {
                __tripId = null
            }
            val __isReturnTrip: Boolean
            if (bundle.containsKey("isReturnTrip")) {
                __isReturnTrip = bundle.getBoolean("isReturnTrip")
            } else {
                __isReturnTrip = false
            }
            val __addMode: com.briviza.travelcompanion.ui.addflight.AddFlightMode
            if (bundle.containsKey("addMode")) {
                if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java) || Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                    // A stored value of another type fails this cast, and an explicit null raises
                    // IllegalArgumentException.
                    __addMode = bundle.get("addMode") as com.briviza.travelcompanion.ui.addflight.AddFlightMode?
                            ?: throw IllegalArgumentException("Argument \"addMode\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(AddFlightMode::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // With no addMode key the chooser opens with no automatic jump.
                __addMode = AddFlightMode.LET_USER_CHOOSE
            }
            return AddFlightModeChoiceFragmentArgs(__isAddingNewTrip, __tripId, __isReturnTrip,
                    __addMode)
        }
    }
}
