/*
 * Builds a hidden marker made of a white sphere wrapped in many thin, transparent halo shells that
 * share one material.
 */
package com.briviza.core.ui.opengl.earth.object3d

import android.graphics.Color
import org.rajawali3d.Object3D
import org.rajawali3d.materials.Material
import org.rajawali3d.primitives.Sphere

open class LocationPoint3D(radius: Float) : Object3D() {
    companion object {
        private const val HALO_COLOR = 0x14ffffff
        private const val SEGMENTS_COUNT = 24
        private const val HALO_MULTIPLIER = 2.5f
        private const val HALO_DELTA = 0.001f
    }

    init {
        isVisible = false

        val point = Sphere(radius, SEGMENTS_COUNT, SEGMENTS_COUNT)
        point.material = Material()
        point.setColor(Color.WHITE)
        addChild(point)

        val pointHalo = Material()
        pointHalo.enableLighting(false)
        pointHalo.color = HALO_COLOR

        // Shells grow by 0.001 until the radius reaches 2.5 times the point radius, so a point of
        // radius 0.005 gets shells from 0.006 to 0.013, about eight in all. Overlapping them
        // builds the halo up toward the center.
        var currHaloRadius = radius
        while (currHaloRadius < radius * HALO_MULTIPLIER) {
            currHaloRadius += HALO_DELTA
            val haloSphere = Sphere(currHaloRadius, SEGMENTS_COUNT, SEGMENTS_COUNT)
            haloSphere.isTransparent = true
            haloSphere.material = pointHalo
            haloSphere.setColor(HALO_COLOR)
            addChild(haloSphere)
        }
    }
}
