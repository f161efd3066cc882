/*
 * Converts the single refreshTimeline navigation flag between a Bundle and a typed value. toBundle
 * writes it under the key "refreshTimeline", and fromBundle reads it back, so the two key strings
 * must stay identical.
 */
package com.briviza.paxexperiencenavigation.ui.timeline

import android.os.Bundle

import androidx.navigation.NavArgs

data class CardsTimelineFragmentArgs(
    val refreshTimeline: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("refreshTimeline", this.refreshTimeline)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CardsTimelineFragmentArgs {
            bundle.setClassLoader(CardsTimelineFragmentArgs::class.java.classLoader)
            val __refreshTimeline : Boolean
            // A missing key yields false, which matches the constructor default.
            if (bundle.containsKey("refreshTimeline")) {
                __refreshTimeline = bundle.getBoolean("refreshTimeline")
            } else {
                __refreshTimeline = false
            }
            return CardsTimelineFragmentArgs(__refreshTimeline)
        }
    }
}
