/*
 * Carries the required TravelDetailsArgumentBundle for TravelDetailsActivity and moves it to and
 * from an Android Bundle under the "bundle" key. Unlike an optional argument, it has no default,
 * so fromBundle throws IllegalArgumentException when the key is missing or holds null.
 * TravelDetailsArgumentBundle implements Serializable, so toBundle stores it with putSerializable.
 */
package com.briviza.travelcompanion.ui.traveldetails

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * Class to provide easy access to the arguments required to open TravelDetailsActivity
 */
data class TravelDetailsActivityArgs(
        val bundle: TravelDetailsArgumentBundle
) : NavArgs {
    /**
     * The final else branch throws UnsupportedOperationException; with the present Serializable
     * type it is not reached.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
            result.putParcelable("bundle", this.bundle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
            result.putSerializable("bundle", this.bundle as Serializable)
        } else {
            throw UnsupportedOperationException(TravelDetailsArgumentBundle::class.java.name + " must implement Parcelable or Serializable or must" +
                    " be an Enum.")
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TravelDetailsActivityArgs {
            // Setting the class loader lets the Bundle resolve TravelDetailsArgumentBundle and the
            // classes it holds when it reads them back.
            bundle.classLoader = TravelDetailsActivityArgs::class.java.classLoader
            val tmpBundle: TravelDetailsArgumentBundle
            if (!bundle.containsKey("bundle")) {
                // Failing here stops the activity from starting with no travel to show.
                throw IllegalArgumentException("Required argument \"bundle\" is missing and does not have an android:defaultValue")
            } else {
                if (Parcelable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java) || Serializable::class.java.isAssignableFrom(TravelDetailsArgumentBundle::class.java)) {
                    // A value of some other type under "bundle" fails at this cast with
                    // ClassCastException, not with the null-value message.
                    tmpBundle = bundle.get("bundle") as TravelDetailsArgumentBundle?
                            ?: throw IllegalArgumentException("Argument \"bundle\" is marked as non-null but was passed a null value.")
                } else {
                    throw UnsupportedOperationException(TravelDetailsArgumentBundle::class.java.name + " must implement Parcelable or Serializable or must" +
                            " be an Enum.")
                }
            }
            return TravelDetailsActivityArgs(tmpBundle)
        }
    }
}
