/*
 * Converts dp to pixels using the system display density. The Int form truncates, so 3 dp at a
 * density of 2.75 gives 8.
 */
package com.briviza.paxexperiencenavigation.utils

import android.content.res.Resources

fun Int.dpToPx(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

fun Float.dpToPx(): Float {
    return (this * Resources.getSystem().displayMetrics.density)
}
