/*
 * Carries the indoor map's launch arguments, a required iata string and optional search text, to
 * and from a Bundle under the keys "iata" and "search".
 */
package com.briviza.paxexperiencenavigation.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class IndoorNavigationActivityArgs(
    val iata: String,
    val search: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("iata", this.iata)
        // Both keys are always written, so a null search is stored as a null value and read back
        // as null.
        result.putString("search", this.search)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IndoorNavigationActivityArgs {
            // Makes the bundle unparcel with this class's loader before any value is read.
            bundle.setClassLoader(IndoorNavigationActivityArgs::class.java.classLoader)
            val __iata : String?
            if (bundle.containsKey("iata")) {
                __iata = bundle.getString("iata")
                if (__iata == null) {
                    throw IllegalArgumentException("Argument \"iata\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"iata\" is missing and does not have an android:defaultValue")
            }
            val __search : String?
            if (bundle.containsKey("search")) {
                __search = bundle.getString("search")
            } else {
                __search = null
            }
            return IndoorNavigationActivityArgs(__iata, __search)
        }
    }
}
