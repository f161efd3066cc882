/*
 * Holds the summary screen's four navigation arguments and converts them to and from an Android
 * Bundle under fixed string keys. toBundle writes every field. fromBundle reads each key only when
 * it is present and otherwise uses the same defaults as the constructor, so an object survives a
 * round trip through a Bundle. The addMode enum is stored as Parcelable or Serializable, depending
 * on which interface AddFlightMode implements.
 */
package com.briviza.travelcompanion.ui.summary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import java.io.Serializable

data class SummaryFragmentArgs(
    val tripId: String? = null,
    val clearOnStart: Boolean = false,
    val isReturnTrip: Boolean = false,
    val addMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("tripId", this.tripId)
        result.putBoolean("clearOnStart", this.clearOnStart)
        result.putBoolean("isReturnTrip", this.isReturnTrip)
        // The check is made on the class, not on the value. If AddFlightMode implements neither
        // interface, no addMode key is written, and fromBundle then falls back to LET_USER_CHOOSE.
        if (Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
            result.putParcelable("addMode", this.addMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
            result.putSerializable("addMode", this.addMode as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SummaryFragmentArgs {
            // Setting the class loader before any read lets the bundle unparcel values whose
            // classes belong to this app.
            bundle.classLoader = SummaryFragmentArgs::class.java.classLoader
            var tripId: String? = null
            // A missing key leaves tripId null, and a key stored with a null value also gives
            // null.
            if (bundle.containsKey("tripId")) {
                tripId = bundle.getString("tripId")
            }
            var clearOnStart: Boolean
            // A missing key gives false, which matches the constructor default, so an empty Bundle
            // yields the default arguments.
            clearOnStart = if (bundle.containsKey("clearOnStart")) {
                bundle.getBoolean("clearOnStart")
            } else {
                false
            }
            val isReturnTrip = if (bundle.containsKey("isReturnTrip")) {
                bundle.getBoolean("isReturnTrip")
            } else {
                false
            }
            var addMode: AddFlightMode?
            if (bundle.containsKey("addMode")) {
                // Both branches read the value with the untyped get and a cast, so a stored value
                // of another type fails with a ClassCastException.
                if (!Parcelable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                    if (Serializable::class.java.isAssignableFrom(AddFlightMode::class.java)) {
                        addMode = bundle.get("addMode") as AddFlightMode?
                    } else {
                        throw UnsupportedOperationException(AddFlightMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }
                } else {
                    addMode = bundle.get("addMode") as AddFlightMode?
                }
            } else {
                addMode = AddFlightMode.LET_USER_CHOOSE
            }
            // Only an absent key gets LET_USER_CHOOSE. An addMode key stored explicitly with null
            // is rejected here instead of being replaced by the default.
            if (addMode == null) {
                throw IllegalArgumentException("Argument \"addMode\" is marked as non-null but was passed a null value.")
            }
            return SummaryFragmentArgs(
                tripId,
                clearOnStart,
                isReturnTrip,
                addMode
            )
        }
    }
}
