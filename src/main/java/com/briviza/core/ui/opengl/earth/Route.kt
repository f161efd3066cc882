/*
 * Builds and animates one flight leg on an Earth model: two city markers, a plane marker and an
 * arc of small spheres between the cities. startNextFlight first recomputes the arc for the given
 * step through update, initValues and calculatePositions. It then puts a globe rotation, city
 * fade-ins and fade-outs, drawing and erasing of the arc and the plane's motion into one
 * AnimationQueue registered with the scene. Sphere clones persist across legs in cachedPoints,
 * while points lists only those of the current leg. Each call to startNextFlight replaces the
 * stored queue, and destroy pauses and unregisters the latest one.
 */
package com.briviza.core.ui.opengl.earth

import android.graphics.Color
import android.view.animation.DecelerateInterpolator

import com.briviza.core.ui.opengl.earth.animation.AnimationUtils.onEnd
import com.briviza.core.ui.opengl.earth.animation.AnimationUtils.onStart
import com.briviza.core.ui.opengl.earth.animation.DrawPathAnimation
import com.briviza.core.ui.opengl.earth.animation.RotateSmoothAnimation3D
import com.briviza.core.ui.opengl.earth.model.EarthRoutePoint
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep
import com.briviza.core.ui.opengl.earth.object3d.CityPoint3D
import com.briviza.core.ui.opengl.earth.object3d.Earth3D
import com.briviza.core.ui.opengl.earth.object3d.PlanePoint3D
import com.briviza.core.ui.opengl.utils.QuaternionUtils
import com.briviza.core.ui.opengl.utils.WaitAnimation

import org.rajawali3d.Object3D
import org.rajawali3d.animation.Animation
import org.rajawali3d.animation.AnimationGroup
import org.rajawali3d.animation.AnimationQueue
import org.rajawali3d.animation.ScaleAnimation3D
import org.rajawali3d.materials.Material
import org.rajawali3d.math.MathUtil
import org.rajawali3d.math.Quaternion
import org.rajawali3d.math.vector.Vector3
import org.rajawali3d.primitives.Sphere
import org.rajawali3d.scene.Scene

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

class Route(
    private val config: Earth3D.Config,
    private val scene: Scene,
    private val parent: Earth3D,
    private val listener: RouteAnimationListener? = null
) {

    private var fromCityPoint = CityPoint3D(config.earthRadius, config.locationPointRadius)

    private var toCityPoint = CityPoint3D(config.earthRadius, config.locationPointRadius)

    private val planePoint = PlanePoint3D(config.planePointRadius)

    private val rootSphere = Sphere(config.routePointRadius, 8, 8)

    /**
     * Spheres of the current leg, ordered from origin to destination; update clears the list and
     * calculatePositions refills it.
     */
    private var points: MutableList<Object3D> = mutableListOf()

    /**
     * Every sphere clone created so far, all kept as children of rootSphere, so a later leg reuses
     * them before cloning more.
     */
    private var cachedPoints: MutableList<Object3D> = mutableListOf()

    /**
     * The rotation axis, the globe centre and the origin relative to that centre are filled by
     * initValues and read by calculatePoint for every arc point.
     */
    private val axis = Vector3()

    private val tempQuaternion = Quaternion()

    private val tempVector = Vector3()

    private val start = Vector3()

    private val center = Vector3()

    /**
     * Angle in degrees between the two cities as seen from the globe centre; update raises it to
     * at least 2.
     */
    private var angleDeg = 0.0

    private var animationQueue: AnimationQueue? = null

    /**
     * The markers and the sphere root are attached to the globe once here; later legs only update
     * and animate them.
     */
    init {
        parent.addChild(fromCityPoint)
        parent.addChild(toCityPoint)
        parent.addChild(planePoint)
        rootSphere.material = Material().apply { setColor(Color.WHITE) }
        // Arc spheres are added as children of rootSphere, so they are rendered as one batch.
        rootSphere.setRenderChildrenAsBatch(true)
        parent.addChild(rootSphere)
    }

    private fun update(step: EarthRouteStep) {
        points.clear()
        // The city marker must be updated before initValues, which reads its position.
        fromCityPoint.update(step.from, getCachedLabelIfPossible(step))
        toCityPoint.update(step.to)
        initValues()
        // The floor keeps the point count at least (1.5 * 2).toInt() = 3; an angle of 0.5 would
        // give a count of 0 and a division by zero for the step size.
        if (angleDeg < 2) {
            angleDeg = 2.0
        }
        calculatePositions()
    }

    fun destroy() {
        animationQueue?.pause()
        animationQueue?.let { scene.unregisterAnimation(it) }
    }

    /**
     * Returns the previous destination's text plane when this leg starts at that same city code,
     * otherwise null, including before any destination has been set.
     */
    private fun getCachedLabelIfPossible(step: EarthRouteStep) =
        if (toCityPoint.earthRoutePoint?.let { it.code == step.from.code } == true)
            toCityPoint.textPlane
        else
            null

    /**
     * Computes the axis of rotation and angle between the start and end of the route.
     */
    private fun initValues() {
        // Normalized copies make the quaternion depend only on the directions of the two cities,
        // not on their distances.
        val normStart = Vector3(fromCityPoint.position)
        normStart.normalize()
        val normEnd = Vector3(toCityPoint.position)
        normEnd.normalize()

        QuaternionUtils.setBetween(tempQuaternion, normStart, normEnd)

        // The vector part of the rotation quaternion points along its rotation axis, so
        // normalizing it gives the unit axis.
        axis.setAll(tempQuaternion.x, tempQuaternion.y, tempQuaternion.z)
        axis.normalize()

        angleDeg = Math.toDegrees(QuaternionUtils.getAngle(tempQuaternion))

        center.setAll(parent.position)
        // The origin is taken relative to the globe centre so that rotating it about the axis
        // keeps it on the sphere.
        start.subtractAndSet(fromCityPoint.position, center)
    }

    private fun calculatePositions() {
        // About 1.5 points per degree: for 40 degrees, count is 60 with steps of 0.667 degrees and
        // halfCount 30.
        val count = (POINTS_PER_DEGREE_FACTOR * angleDeg).toInt()
        val step = angleDeg / count
        val halfCount = count / 2.0
        for (i in 1..count) {
            // v rises from 0 to PI/2 at the middle and falls back to 0, so the height sin(v) peaks
            // mid-route; with halfCount 30, i = 1 gives PI/60, i = 30 gives PI/2 and i = 60 gives
            // 0.
            val v = (halfCount - abs(halfCount - i)) * PI / 2.0 / halfCount
            calculatePoint(i * step, config.flightHeight * sin(v))
            // Creates a hidden clone when the cache has too few entries; otherwise reuses a cached
            // sphere.
            val point: Object3D = if (i > cachedPoints.lastIndex) {
                rootSphere.clone().also {
                    it.isVisible = false
                    rootSphere.addChild(it)
                    cachedPoints.add(it)
                }
            } else {
                cachedPoints[i]
            }
            points.add(point)
            point.position = tempVector
        }
    }

    private fun calculatePoint(angle: Double, rise: Double) {
        // Rotates the unit origin direction about the shared axis by angle degrees, rescales it to
        // the origin's distance plus rise, then moves it back by the centre; the result stays in
        // tempVector and is overwritten by the next call.
        tempQuaternion.fromAngleAxis(axis, angle)
        tempVector.setAll(start)
        tempVector.normalize()
        tempVector.rotateBy(tempQuaternion)
        tempVector.normalize()
        tempVector.multiply(start.length() + rise)
        tempVector.add(center)
    }

    /**
     * Sets up and plays the animation queue for one leg; end runs after the whole queue, including
     * the closing pause, has finished.
     */
    fun startNextFlight(
        step: EarthRouteStep,
        isFirst: Boolean,
        isLast: Boolean,
        initialStart: Boolean,
        end: () -> (Unit)
    ) {
        update(step)

        // The plane is shown from 30% of the way along the arc: with 60 points, from index 18.
        val visiblePointsStartIndex = (DRAW_PLANE_FROM_FACTOR * points.size).toInt()
        planePoint.update(this.points, visiblePointsStartIndex)

        // For a routeDuration of 5000 ms, cities fade in over 1000 ms and the rotation toward the
        // destination lasts 5500 ms.
        val locationAppearDuration = (CITY_POINT_RISE_FACTOR * config.routeDuration).toLong()
        val toLocationAppearDuration =
            config.routeDuration + (PLANE_FLIGHT_DELAY_FACTOR * config.routeDuration).toLong()
        // Arc drawing and plane motion are always delayed by the preposition duration, even on
        // legs that have no preposition step.
        val startDrawRouteDelay = PREPOSITION_ANIMATION_DURATION

        val animationQueue = AnimationQueue()
        // Only the first leg first rotates the globe to the origin and scales it to 1 before the
        // main animations.
        if (isFirst) {
            val prepositionAnimation = AnimationGroup().apply {
                addAnimation(getRotateAnimation(step.from, PREPOSITION_ANIMATION_DURATION))
                addAnimation(
                    ScaleAnimation3D(Vector3(1.0)).apply {
                        transformable3D = parent
                        durationMilliseconds = PREPOSITION_ANIMATION_DURATION
                    }
                )
                interpolator = DecelerateInterpolator()
            }
            animationQueue.addAnimation(prepositionAnimation)
        }

        // The rotation, city fades, arc animation and plane flight are grouped into one step of
        // the queue.
        val mainAnimations = AnimationGroup().apply {
            addAnimation(getRotateAnimation(step.to, toLocationAppearDuration))
            addAnimation(getCityPointsAnimation(locationAppearDuration, isFirst))
            addAnimation(getRouteDrawEraseAnimation(startDrawRouteDelay))
            addAnimation(getPlaneFlightAnimation(startDrawRouteDelay))
        }
        animationQueue.addAnimation(mainAnimations)
        if (isLast) {
            // Only the final leg fades out the destination marker.
            animationQueue.addAnimation(toCityPoint.getFadeOutAnimation(locationAppearDuration))
        }
        // A fixed pause closes every leg before the end callback runs.
        animationQueue.addAnimation(WaitAnimation(BETWEEN_FLIGHT_DELAY))
        scene.registerAnimation(animationQueue)

        listener?.onStepStarted(initialStart)
        // When the queue ends, the listener is told first, then the caller's callback runs, then
        // the queue is removed from the scene.
        animationQueue.onEnd {
            listener?.onStepEnded()
            end.invoke()
            scene.unregisterAnimation(animationQueue)
        }
        animationQueue.play()
        this.animationQueue = animationQueue
    }

    private fun getCityPointsAnimation(locationAppearDuration: Long, isFirst: Boolean): Animation {
        // On later legs the origin was already shown as the previous destination, so it appears
        // with zero duration.
        val fromAppearDuration = if (isFirst) locationAppearDuration else 0L
        val fromAppearAnimation = fromCityPoint.getFadeInAnimation(fromAppearDuration)
        val toAppearAnimation = toCityPoint.getFadeInAnimation(locationAppearDuration)
        fromAppearAnimation.onStart {
            fromCityPoint.show()
        }
        toAppearAnimation.onStart {
            toCityPoint.show()
        }

        return AnimationGroup().apply {
            addAnimation(fromAppearAnimation)
            addAnimation(toAppearAnimation)
            // The origin fades out with its second argument set to routeDuration minus twice the
            // appear time, 3000 ms for a 5000 ms route.
            addAnimation(
                fromCityPoint.getFadeOutAnimation(
                    locationAppearDuration,
                    config.routeDuration - 2 * locationAppearDuration
                )
            )
        }
    }

    private fun getRouteDrawEraseAnimation(startDrawRouteDelay: Long): Animation {
        // For 5000 ms: drawing and erasing each take 1000 ms, drawing starts at 1000 + 125 = 1125
        // ms, and erasing starts at 1000 + (5000 - 1000 - 500) = 4500 ms.
        val drawAnimationDuration = (ROUTE_POINTS_DRAW_FACTOR * config.routeDuration).toLong()
        val eraseAnimationDuration = (ROUTE_POINTS_ERASE_FACTOR * config.routeDuration).toLong()
        val eraseAnimationDelay =
            config.routeDuration - drawAnimationDuration - eraseAnimationDuration / 2

        val drawAnimation = DrawPathAnimation(points).apply {
            durationMilliseconds = drawAnimationDuration
            delayMilliseconds = startDrawRouteDelay + (ROUTE_POINTS_DELAY_FACTOR * config.routeDuration).toLong()
        }

        val eraseAnimation = DrawPathAnimation(points, true).apply {
            durationMilliseconds = eraseAnimationDuration
            delayMilliseconds = startDrawRouteDelay + eraseAnimationDelay
        }

        return AnimationGroup().apply {
            addAnimation(drawAnimation)
            addAnimation(eraseAnimation)
        }
    }

    /**
     * The plane moves along the same points for routeDuration, starting 1000 + 500 = 1500 ms into
     * the group for a 5000 ms route.
     */
    private fun getPlaneFlightAnimation(startDrawRouteDelay: Long) =
        planePoint.getAnimation(
            points,
            config.routeDuration,
            startDrawRouteDelay + (PLANE_FLIGHT_DELAY_FACTOR * config.routeDuration).toLong()
        )

    /**
     * Turns the globe so the target latitude and longitude face the view: the latitude is negated,
     * the longitude is offset by 90 degrees, and both are shifted by 10 degrees.
     */
    private fun getRotateAnimation(toPoint: EarthRoutePoint, duration: Long): Animation =
        RotateSmoothAnimation3D(
            -MathUtil.degreesToRadians(toPoint.latitude + ROUTE_ANIMATION_POSITION_SHIFT),
            MathUtil.degreesToRadians(toPoint.longitude - 90 + ROUTE_ANIMATION_POSITION_SHIFT),
            0.0
        ).apply {
            transformable3D = parent
            durationMilliseconds = duration
        }

    companion object {
        /**
         * Public, and also the fixed delay before drawing the arc on every leg.
         */
        const val PREPOSITION_ANIMATION_DURATION = 1000L

        private const val CITY_POINT_RISE_FACTOR = 0.2
        private const val PLANE_FLIGHT_DELAY_FACTOR = 0.1
        private const val BETWEEN_FLIGHT_DELAY = 1000L
        private const val ROUTE_POINT_SEGMENTS_COUNT = 8
        private const val DRAW_PLANE_FROM_FACTOR = 0.3f
        private const val POINTS_PER_DEGREE_FACTOR = 1.5
        private const val ROUTE_ANIMATION_POSITION_SHIFT = 10

        // velocity of erasing route points (higher value = longer animation)
        private const val ROUTE_POINTS_ERASE_FACTOR = 0.2

        // velocity of drawing route points (higher value = longer animation)
        private const val ROUTE_POINTS_DRAW_FACTOR = 0.2

        /**
         * Extra delay before drawing starts, as a fraction of routeDuration.
         */
        private const val ROUTE_POINTS_DELAY_FACTOR = 0.025
        private const val START_DRAW_ROUTE_DELAY = 1000L
    }
}
