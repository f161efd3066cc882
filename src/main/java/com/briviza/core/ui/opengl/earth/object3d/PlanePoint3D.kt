/*
 * Moves a marker along a Catmull-Rom curve through a list of points while it grows in and shrinks
 * out. update must run first: it records the start index, builds the curve from that point to the
 * end and parks the marker there at zero scale. getAnimation then returns a group that runs the
 * curve motion alongside a queue that scales the marker up and then down, and it hides the marker
 * again when the group ends.
 */
package com.briviza.core.ui.opengl.earth.object3d

import com.briviza.core.ui.opengl.earth.animation.AnimationUtils.onEnd
import com.briviza.core.ui.opengl.earth.animation.AnimationUtils.onStart
import org.rajawali3d.Object3D
import org.rajawali3d.animation.Animation
import org.rajawali3d.animation.AnimationGroup
import org.rajawali3d.animation.AnimationQueue
import org.rajawali3d.animation.ScaleAnimation3D
import org.rajawali3d.animation.SplineTranslateAnimation3D
import org.rajawali3d.curves.CatmullRomCurve3D
import org.rajawali3d.math.vector.Vector3

class PlanePoint3D(
    radius: Float,
    var fromIndex: Int = 0
) : LocationPoint3D(radius) {
    private lateinit var curve: CatmullRomCurve3D

    fun update(points: List<Object3D>, from: Int) {
        fromIndex = from

        curve = CatmullRomCurve3D()

        position = points[from].position
        scale = Vector3(0.0)

        for (i in from until points.size) {
            curve.addPoint(points[i].position)
        }
    }

    fun getAnimation(points: List<Object3D>, duration: Long, delay: Long): Animation {
        // Integer division comes first, so a duration of 4500 over 10 points from index 3 gives
        // 450 * 6 = 2700 ms, and a later start index means a shorter trip.
        val trajectoryDuration = duration / points.size * (points.lastIndex - fromIndex)
        val startAppearDuration = duration * APPEAR_DURATION_FACTOR
        // With the factor 0.2 and 4500 ms, growing and shrinking take 900 ms each, and the shrink
        // waits 1350 ms after the grow.
        val trajectoryDelay = duration - startAppearDuration * 2

        val fullAnim = AnimationGroup()

        val splineTranslateAnim = SplineTranslateAnimation3D(curve)
        splineTranslateAnim.durationMilliseconds = trajectoryDuration
        splineTranslateAnim.setTransformable3D(this)
        splineTranslateAnim.delayMilliseconds = delay
        splineTranslateAnim.onStart { isVisible = true }
        fullAnim.addAnimation(splineTranslateAnim)

        val scaleAnimQueue = AnimationQueue()

        val scaleUpAnim = ScaleAnimation3D(Vector3(1.0))
        scaleUpAnim.durationMilliseconds = startAppearDuration.toLong()
        scaleUpAnim.setTransformable3D(this)
        scaleUpAnim.delayMilliseconds = delay
        scaleAnimQueue.addAnimation(scaleUpAnim)

        val scaleDownAnim = ScaleAnimation3D(Vector3(0.0))
        scaleDownAnim.durationMilliseconds = startAppearDuration.toLong()
        scaleDownAnim.setTransformable3D(this)
        scaleDownAnim.delayMilliseconds = (trajectoryDelay / 2).toLong()
        scaleAnimQueue.addAnimation(scaleDownAnim)

        fullAnim.addAnimation(scaleAnimQueue)

        fullAnim.onEnd {
            scale = Vector3(0.0)
            isVisible = false
        }

        return fullAnim
    }

    companion object {
        private const val APPEAR_DURATION_FACTOR = 0.2f
    }
}
