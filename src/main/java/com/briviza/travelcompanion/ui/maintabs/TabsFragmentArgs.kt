/*
 * Holds the single navigation argument, the tab to open first, and converts it to and from a
 * Bundle under the key "selectedTab". toBundle stores the value as Parcelable or Serializable,
 * whichever MainTab implements. fromBundle reads it back and defaults to TRAVEL when the key is
 * absent.
 */
package com.briviza.travelcompanion.ui.maintabs

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.briviza.travelcompanion.domain.MainTab
import java.io.Serializable

data class TabsFragmentArgs(
    val selectedTab: MainTab = MainTab.TRAVEL
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first. If MainTab implements neither interface, the bundle stays
        // empty, and fromBundle reads an empty bundle as TRAVEL.
        if (Parcelable::class.java.isAssignableFrom(MainTab::class.java)) {
            result.putParcelable("selectedTab", this.selectedTab as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MainTab::class.java)) {
            result.putSerializable("selectedTab", this.selectedTab as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TabsFragmentArgs {
            // Setting the class loader lets the stored value be resolved with this app's classes.
            bundle.classLoader = TabsFragmentArgs::class.java.classLoader
            val __selectedTab : MainTab?
            if (bundle.containsKey("selectedTab")) {
                if (Parcelable::class.java.isAssignableFrom(MainTab::class.java) ||
                      Serializable::class.java.isAssignableFrom(MainTab::class.java)) {
                    // If the key holds a value of another type, the cast throws
                    // ClassCastException.
                    __selectedTab = bundle.get("selectedTab") as MainTab?
                } else {
                    throw UnsupportedOperationException(MainTab::class.java.name +
                          " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected instead of being defaulted.
                if (__selectedTab == null) {
                    throw IllegalArgumentException("Argument \"selectedTab\" is marked as non-null but was passed a null value.")
                }
            } else {
                __selectedTab = MainTab.TRAVEL
            }
            return TabsFragmentArgs(__selectedTab)
        }
    }
}
