package com.briviza.travelcompanion.util

import android.app.Application

/**
 * A class that provides access to application resources. This is a simple wrapper around
 * [Application.getString].
 */
class AppResourceProvider(private val app: Application) {
    /**
     * Gets a string from the resources.
     *
     * @param stringRes The ID of the string to retrieve.
     * @return The string from the resources.
     */
    fun getString(stringRes: Int): String {
        // An ID that names no string resource throws Resources.NotFoundException instead of
        // returning an empty string.
        return app.getString(stringRes)
    }
}
