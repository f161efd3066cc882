package com.briviza.core.ui.opengl.earth

import android.content.Context
import android.view.MotionEvent
import com.briviza.core.R
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep
import com.briviza.core.ui.opengl.earth.object3d.Earth3D
import com.briviza.core.ui.opengl.utils.BlurPass
import com.briviza.core.ui.opengl.utils.DrawableTexture
import com.briviza.core.ui.opengl.utils.TextureMaterial
import org.rajawali3d.lights.DirectionalLight
import org.rajawali3d.math.vector.Vector3
import org.rajawali3d.postprocessing.PostProcessingManager
import org.rajawali3d.postprocessing.passes.FXAAPass
import org.rajawali3d.postprocessing.passes.RenderPass
import org.rajawali3d.primitives.Plane
import org.rajawali3d.renderer.Renderer

/**
 * A renderer responsible for rendering a loading screen with an animated 3D Earth, displaying routes
 * defined by [EarthRouteStep]. This class manages the 3D scene, including camera setup, background,
 * Earth model, lighting, and post-processing effects.
 *
 * @param context The context used to initialize the renderer.
 * @property listener An optional [RouteAnimationListener] passed to the Earth model and notified
 * when rendering fails.
 * @constructor Creates an instance of [EarthLoadingFlightRenderer] with the given context and optional listener.
 */
class EarthLoadingFlightRenderer(
    context: Context,
    private val listener: RouteAnimationListener? = null
) : Renderer(context) {
    /**
     * Configuration object for the Earth model, set to defaults defined in [Earth3D.Config.searchFlight].
     */
    private val config: Earth3D.Config = Earth3D.Config.searchFlight()

    /**
     * The 3D model of the Earth, initialized during [initScene].
     */
    private lateinit var earth: Earth3D

    /**
     * Manager for post-processing effects, initialized during [initEffects].
     */
    private lateinit var effects: PostProcessingManager

    /**
     * The list of route steps to be displayed on the Earth model. When set, triggers the animation
     * if the Earth model is initialized.
     */
    var routeSteps: List<EarthRouteStep> = emptyList()
        set(new) {
            // The steps are always stored. They only start an animation once the scene exists.
            // Earlier assignments are picked up by initScene instead. An empty list starts nothing
            // and leaves any running route untouched.
            field = new
            if (this::earth.isInitialized && new.isNotEmpty()) startAnimation(new)
        }

    // region Lifecycle ------------------------------------------------------------------------------------------------
    override fun initScene() {
        // Order matters. earth must exist before startAnimation below. initEffects comes last so
        // that its RenderPass wraps the finished scene and camera.
        initCamera()
        initBackground()
        initEarthWrapper()
        initLight()
        initEffects()
        // Handles steps that were assigned before the scene was initialised, when the setter could
        // not start them.
        if (routeSteps.isNotEmpty()) {
            startAnimation(routeSteps)
        }
    }

    private fun startAnimation(routeSteps: List<EarthRouteStep>) {
        earth.setRouteSteps(routeSteps)
        earth.startRoute(initialStart = true)
    }

    /**
     * If render runs before initScene, the lateinit effects throws
     * UninitializedPropertyAccessException. That is a RuntimeException, so it is caught here and
     * reported as a step end.
     */
    override fun render(ellapsedRealtime: Long, deltaTime: Double) {
        try {
            effects.render(ellapsedRealtime, deltaTime)
        } catch (error: RuntimeException) {
            // Rendering failed; report the current step as ended.
            listener?.onStepEnded()
        }
    }
    // endregion -------------------------------------------------------------------------------------------------------


    // region Inits ----------------------------------------------------------------------------------------------------
    /**
     * Initializes the camera with a fixed position and clipping planes.
     */
    private fun initCamera() {
        // The camera sits on the +z axis at config.distanceToCamera and is raised 0.1 above the
        // Earth's centre line.
        currentCamera.setPosition(
            /* x = */ 0.0,
            /* y = */ VERTICAL_CAMERA_SHIFT,
            /* z = */ config.distanceToCamera
        )
        // The Earth and background must lie between 0.05 and 100 units from the camera, or they
        // are clipped.
        currentCamera.nearPlane = PLANE_NEAR
        currentCamera.farPlane = PLANE_FAR
    }

    /**
     * Initializes the background plane with a gradient texture.
     */
    private fun initBackground() {
        // The square plane is as wide as the camera distance, so it scales with the config.
        val background = Plane(
            /* width = */ config.distanceToCamera.toFloat(),
            /* height = */ config.distanceToCamera.toFloat(),
            1,
            1,
            1
        )
        val texture = DrawableTexture(context, "gradient_texture", R.drawable.earth_loading_background)
        val background_material = TextureMaterial(texture).apply {
            enableLighting(false)
            addTexture(texture)
        }
        background.material = background_material
        currentScene.addChild(background)
    }

    /**
     * Initializes the Earth model using the provided [config] and adds it to the current scene.
     */
    private fun initEarthWrapper() {
        earth = Earth3D(config, currentScene, listener)
        // A single-value Vector3 gives a uniform scale on all three axes.
        earth.scale = Vector3(config.earthScale)
        currentScene.addChild(earth)
    }

    /**
     * Initializes post-processing effects, including anti-aliasing and blur.
     */
    private fun initEffects() {
        effects = PostProcessingManager(this)
        // Pass chain: the scene is drawn off-screen, smoothed by FXAA, then blurred. Viewport size
        // is read once here, so the blur keeps the size it had at scene init.
        effects.addPass(RenderPass(currentScene, currentCamera, 0))
        effects.addPass(FXAAPass())
        val blurPass = BlurPass(
            BLUR_CIRCLE,
            BLUR_RADIUS,
            /* width = */ viewportWidth,
            /* height = */ viewportHeight
        )
        effects.addPass(blurPass)
        // Only the final pass writes to the screen. Earlier passes feed the next one.
        blurPass.renderToScreen = true
    }

    /**
     * Initializes the directional light and adds it to the current scene.
     */
    private fun initLight() {
        val lights = DirectionalLight(
            /* dirX = */ DIRECTIONAL_LIGHT_X,
            /* dirY = */ DIRECTIONAL_LIGHT_Y,
            /* dirZ = */ DIRECTIONAL_LIGHT_Z
        ).apply {
            power = LIGHT_POWER
        }
        currentScene.addLight(lights)
    }
    // endregion -------------------------------------------------------------------------------------------------------


    // region Renderer Interface ---------------------------------------------------------------------------------------
    @Suppress("EmptyFunctionBlock")
    override fun onOffsetsChanged(
        xOffset: Float,
        yOffset: Float,
        xOffsetStep: Float,
        yOffsetStep: Float,
        xPixelOffset: Int,
        yPixelOffset: Int
    ) = Unit

    @Suppress("EmptyFunctionBlock")
    override fun onTouchEvent(event: MotionEvent?) = Unit
    // endregion -------------------------------------------------------------------------------------------------------


    companion object {
        /**
         * Camera clipping planes for the renderer.
         */
        private const val PLANE_NEAR = 0.05
        private const val PLANE_FAR = 100.0

        private const val VERTICAL_CAMERA_SHIFT = 0.1

        /**
         * Directional light direction and power configuration.
         */
        private const val DIRECTIONAL_LIGHT_X = 0.9
        private const val DIRECTIONAL_LIGHT_Y = 0.1
        /**
         * The light shines toward -z, away from the camera at +z. It lights the camera-facing
         * side, slightly off to +x and +y.
         */
        private const val DIRECTIONAL_LIGHT_Z = -3.0
        private const val LIGHT_POWER = 1.5f

        /**
         * Parameters for the blur post-processing effect.
         */
        private const val BLUR_CIRCLE = 0.5f
        private const val BLUR_RADIUS = 2f
    }
}
