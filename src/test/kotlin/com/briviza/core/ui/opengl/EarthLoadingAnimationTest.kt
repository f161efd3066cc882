package com.briviza.core.ui.opengl

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import com.briviza.core.domain.entity.Airport
import com.briviza.core.ui.opengl.earth.EarthLoadingFlightRenderer
import com.briviza.core.ui.opengl.earth.EarthRouteStepsBuilder
import com.briviza.core.ui.opengl.earth.RouteAnimationListener
import com.briviza.stubs.opengl.ShadowEarthGLES20
import com.briviza.stubs.opengl.ShadowEarthGLSurfaceView
import com.briviza.stubs.opengl.ShadowRajawaliCapabilities
import com.briviza.stubs.opengl.ShadowRajawaliRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.rajawali3d.view.SurfaceView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The earth loading animation on the GL surface stand-in: the renderer is set on Rajawali's SurfaceView as
 * PaxSetupFragment does, with the steps PaxSetupViewModel builds from a trip's two airports; the scene is
 * built, frames come at the frame rate, and the route's step starts, ends after its animations have played,
 * and starts again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    application = android.app.Application::class,
    shadows = [
        ShadowEarthGLSurfaceView::class, ShadowRajawaliRenderer::class,
        ShadowRajawaliCapabilities::class, ShadowEarthGLES20::class
    ]
)
class EarthLoadingAnimationTest {

    @Test
    fun routeStepStartsEndsAndLoops() {
        val events = mutableListOf<Pair<String, Long>>()
        val listener = object : RouteAnimationListener {
            override fun onStepStarted(isInitialStart: Boolean) {
                events.add("started $isInitialStart" to SystemClock.uptimeMillis())
            }

            override fun onStepEnded() {
                events.add("ended" to SystemClock.uptimeMillis())
            }
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val surfaceView = SurfaceView(activity)
        surfaceView.setFrameRate(60.0)
        surfaceView.renderMode = 0
        val renderer = EarthLoadingFlightRenderer(activity, listener)
        surfaceView.setSurfaceRenderer(renderer)
        surfaceView.setZOrderMediaOverlay(true)
        activity.setContentView(surfaceView)
        surfaceView.onResume()
        renderer.routeSteps = EarthRouteStepsBuilder(
            Airport("Vaclav Havel Airport Prague", "Prague", "Czech Republic", "PRG", 1, 50.1008, 14.26),
            Airport("Vienna International Airport", "Vienna", "Austria", "VIE", 1, 48.1103, 16.5697),
            true
        ).build()

        val start = SystemClock.uptimeMillis()
        repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

        val names = events.map { it.first }
        assertEquals(listOf("started true", "ended", "started false"), names.take(3))
        assertTrue("scene built, viewport ${renderer.viewportWidth}", renderer.sceneInitialized && renderer.viewportWidth > 0)
        // The step ends when its animations (about 15 s) have played, not at once.
        val stepMillis = events[1].second - events[0].second
        assertTrue("step took $stepMillis ms", stepMillis in 12_000..20_000)
        assertTrue(events[0].second - start < 1000)
    }
}
