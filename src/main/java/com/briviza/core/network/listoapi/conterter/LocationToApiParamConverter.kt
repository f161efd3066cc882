/*
 * Turns a Location into "latitude,longitude" text, and a null Location returns null.
 */
package com.briviza.core.network.listoapi.conterter

import android.location.Location

import com.briviza.core.Converter

class LocationToApiParamConverter : Converter<Location, String?> {
    override fun convert(from: Location?): String? {
        // Each coordinate uses Double's default text form, for example 48.85,2.35.
        return from?.let { "${it.latitude},${it.longitude}" }
    }
}
