/*
 * Renders a textured globe with a transparent halo and loops route flights over it. The
 * constructor sets up the surface material, starts an asynchronous texture load and adds the halo
 * sphere. startRoute hands the stored steps one by one to the Route, whose completion callback
 * starts the next step and wraps to the first after the last. clear releases the texture and
 * destroys the route, and a texture that arrives after clear is discarded.
 */
package com.briviza.core.ui.opengl.earth.object3d

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.briviza.core.R
import com.briviza.core.ui.opengl.earth.Route
import com.briviza.core.ui.opengl.earth.RouteAnimationListener
import com.briviza.core.ui.opengl.earth.TextureLoader
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep
import org.rajawali3d.materials.Material
import org.rajawali3d.materials.methods.DiffuseMethod
import org.rajawali3d.materials.shaders.FragmentShader
import org.rajawali3d.materials.shaders.VertexShader
import org.rajawali3d.materials.textures.Texture
import org.rajawali3d.materials.textures.TextureManager
import org.rajawali3d.primitives.Sphere
import org.rajawali3d.scene.Scene

class Earth3D(
    private val config: Config,
    scene: Scene,
    listener: RouteAnimationListener? = null
) : Sphere(config.earthRadius, EARTH_SEGMENTS_COUNT, EARTH_SEGMENTS_COUNT) {
    /**
     * Only searchFlight can create it, and it changes just the route duration and halo color. The
     * derived sizes follow earthRadius, so radius 1 gives location and plane points 0.005 and a
     * flight height of about 0.067.
     */
    open class Config private constructor(
        val isFixedPosition: Boolean = true,
        val earthRadius: Float = DEFAULT_EARTH_RADIUS,
        val earthScale: Double = DEFAULT_EARTH_SCALE,
        val distanceToCamera: Double = DEFAULT_DISTANCE_TO_CAMERA,
        val locationPointRadius: Float = earthRadius / 200,
        val routePointRadius: Float = earthRadius / 600,
        val planePointRadius: Float = earthRadius / 200,
        val flightHeight: Float = earthRadius / 15,
        val routeDuration: Long = 4500L,
        @ColorInt val haloColor: Int
    ) {
        companion object {
            fun searchFlight() = Config(
                routeDuration = 10000L,
                haloColor = Color.argb(50, 10, 38, 97)
            )
        }
    }

    private var earthTexture: Texture? = null

    private var isCleared = false

    private var routeSteps: List<EarthRouteStep> = emptyList()

    private val route: Route = Route(config, scene, this, listener)

    init {
        Material().apply {
            diffuseMethod = DiffuseMethod.Lambert()
            // A color influence of zero leaves the surface color to the texture once it is added.
            colorInfluence = 0f
            if (config.isFixedPosition) enableLighting(true)
            // The texture arrives later through the callback. Until then earthTexture stays null.
            // If clear() ran first, the texture is removed from the texture manager instead.
            TextureLoader.loadEarthTextureAsync(false) { texture ->
                if (isCleared) {
                    TextureManager.getInstance().removeTexture(texture)
                    return@loadEarthTextureAsync
                }
                addTexture(texture)
                earthTexture = texture
            }
            setMaterial(this)
        }
        addEarthHalo()
    }

    private fun addEarthHalo() {
        val material = if (config.isFixedPosition) Material(
            VertexShader(R.raw.earth_halo_vertex),
            FragmentShader(R.raw.earth_halo_fragment)
        ) else Material()
        material.setColor(config.haloColor)
        val sphere = Sphere(
            config.earthRadius * EARTH_HALO_FACTOR,
            EARTH_SEGMENTS_COUNT, EARTH_SEGMENTS_COUNT
        )
        sphere.setMaterial(material)
        sphere.isTransparent = true
        sphere.isDepthTestEnabled = false
        addChild(sphere)
    }

    fun clear() {
        // This is set before the removals so that a texture callback that fires later removes its
        // own texture instead of attaching it.
        isCleared = true
        TextureManager.getInstance().removeTexture(earthTexture)
        material.removeTexture(earthTexture)
        route.destroy()
    }

    fun setRouteSteps(steps: List<EarthRouteStep>) {
        this.routeSteps = steps
    }

    fun startRoute(currentStepIndex: Int = 0, initialStart: Boolean = false) {
        val steps = routeSteps
        if (steps.isEmpty() || isDestroyed) return

        val step = steps[currentStepIndex]
        // The origin needs a scenic approach on the first start or when it differs from the
        // previous step's destination. The destination needs one when it differs from the next
        // step's origin, and both checks wrap at the ends. For A→B, B→C, step 0 flies scenically
        // from A (the last step ends at C) but not to B, and step 1 does the reverse.
        val needToFlyScenicFrom = initialStart
                || (currentStepIndex == 0 && step.from != steps.last().to)
                || (currentStepIndex != 0 && step.from != steps[currentStepIndex - 1].to)
        val needToFlyScenicTo = (currentStepIndex == steps.lastIndex && step.to != steps.first().from)
                || (currentStepIndex != steps.lastIndex && step.to != steps[currentStepIndex + 1].from)
        route.startNextFlight(
            step,
            needToFlyScenicFrom,
            needToFlyScenicTo,
            initialStart
        ) {
            // Checking the current routeSteps as well restarts at 0 if the list was replaced by a
            // shorter one in the meantime. An empty list then makes startRoute return at once.
            if (currentStepIndex == steps.lastIndex || currentStepIndex >= routeSteps.lastIndex) startRoute(0)
            else startRoute(currentStepIndex + 1)
        }
    }

    companion object {
        private const val EARTH_SEGMENTS_COUNT = 64
        private const val DEFAULT_EARTH_RADIUS = 1f
        private const val DEFAULT_EARTH_SCALE = 0.3
        private const val DEFAULT_DISTANCE_TO_CAMERA = 3.5
        private const val AR_EARTH_RADIUS = 1f
        private const val AR_EARTH_SCALE = 0.3
        private const val AR_DISTANCE_TO_CAMERA = 2.0

        private const val EARTH_HALO_FACTOR = 1.1f

        fun preloadEarthTexture(context: Context) {
            // The context has to be set on the texture manager before the load starts.
            TextureManager.getInstance().setContext(context)
            TextureLoader.loadEarthTextureAsync(true)
        }
    }
}
