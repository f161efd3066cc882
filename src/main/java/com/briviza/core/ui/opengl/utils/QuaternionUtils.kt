/*
 * Quaternion helpers that read a rotation angle and build the shortest rotation turning one
 * direction into another.
 */
package com.briviza.core.ui.opengl.utils

import org.rajawali3d.WorldParameters
import org.rajawali3d.math.Quaternion
import org.rajawali3d.math.vector.Vector3

import kotlin.math.abs
import kotlin.math.acos

object QuaternionUtils {
    /**
     * Expects a unit quaternion and returns radians. A w outside [-1, 1] makes acos return NaN.
     */
    fun getAngle(quaternion: Quaternion): Double {
        return 2 * acos(quaternion.w)
    }

    /**
     * u and v must be unit vectors, because the parallel test compares their dot product with 1.
     */
    fun setBetween(quaternion: Quaternion, u: Vector3, v: Vector3) {
        var k_cos_theta = u.dot(v)
        val k = 1 + k_cos_theta

        // Check if parallel
        if (1 - abs(k_cos_theta) <= 0.000001) {
            // Check for opposite vectors
            if (k_cos_theta < 0) {
                // Get an axis
                val orthoAxis = Vector3()
                // For opposite vectors, any axis perpendicular to u will do. RIGHT × u is zero
                // only when u lies along RIGHT, hence the UP fallback.
                val cross = orthoAxis.crossAndSet(WorldParameters.RIGHT_AXIS, u)
                if (cross.length() < 0.000001) {
                    orthoAxis.crossAndSet(WorldParameters.UP_AXIS, u)
                }
                quaternion.fromAngleAxis(orthoAxis, 180.0)
            } else {
                quaternion.identity()
            }
            return
        }

        // Set to other
        val cross = Vector3().crossAndSet(u, v)
        // Storing 1 + cos as w and u × v as xyz, then normalizing, yields the half-angle form. For
        // example, u = X and v = Y give (1, 0, 0, 1), which is 90° about Z.
        quaternion.w = k
        quaternion.x = cross.x
        quaternion.y = cross.y
        quaternion.z = cross.z
        quaternion.normalize()
    }
}
