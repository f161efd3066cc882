/*
 * Converts spherical coordinates given in degrees into a Rajawali vector, with Y as the polar
 * axis.
 */
package com.briviza.core.ui.opengl.utils

import org.rajawali3d.math.vector.Vector3

import kotlin.math.cos
import kotlin.math.sin

object GeometricUtils {
    const val FULL_CIRCLE_DEGREES = 360
    const val QUARTER_CIRCLE_DEGREES = FULL_CIRCLE_DEGREES / 4

    /**
     * Latitude becomes a polar angle measured from +Y, and longitude an azimuth measured from +Z.
     * For example, lat 0 and lon 0 give (0, 0, r), and lat 90 gives (0, r, 0).
     */
    fun sphericalToDecart(r: Double, lat: Double, lon: Double): Vector3 {
        val phi = latitudeToRadians(lat)
        val theta = longitudeToRadians(lon)
        return Vector3(
            r * sin(phi) * sin(theta),
            r * cos(phi),
            r * sin(phi) * cos(theta)
        )
    }

    private fun longitudeToRadians(longitude: Double): Double {
        return Math.toRadians(if (longitude < 0) FULL_CIRCLE_DEGREES + longitude else longitude)
    }

    private fun latitudeToRadians(latitude: Double): Double {
        return Math.toRadians(QUARTER_CIRCLE_DEGREES - latitude)
    }
}
