package com.briviza.stubs.opengl;

import android.os.Handler;
import android.os.Looper;

import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.view.ISurface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the frame timer of the earth animation's OpenGL ES surface (Rajawali's Renderer): Rajawali
 * asks its surface for a frame at the frame rate from a timer thread; here the timer runs on the main
 * looper, beside {@link ShadowEarthGLSurfaceView}, so frames follow the looper's clock. Registering it
 * also puts Rajawali's Renderer under Robolectric's clock, so the animations advance by the time that
 * passes on the main looper. Nothing is drawn.
 */
@Implements(value = Renderer.class, isInAndroidSdk = false)
public class ShadowRajawaliRenderer {

    @RealObject
    private Renderer realRenderer;

    private final Handler timerThread = new Handler(Looper.getMainLooper());

    private Runnable timer;

    @Implementation
    protected void startRendering() {
        if (!realRenderer.getSceneInitialized()) {
            return;
        }
        long now = ShadowSystem.nanoTime();
        ReflectionHelpers.setField(realRenderer, "mRenderStartTime", now);
        ReflectionHelpers.setField(realRenderer, "mLastRender", now);
        if (timer != null) {
            return;
        }
        long period = (long) (1000.0 / realRenderer.getFrameRate());
        timer = new Runnable() {
            @Override
            public void run() {
                timerThread.postDelayed(this, period);
                ISurface surface = ReflectionHelpers.getField(realRenderer, "mSurface");
                if (surface != null) {
                    surface.requestRenderUpdate();
                }
            }
        };
        timerThread.post(timer);
    }

    @Implementation
    protected boolean stopRendering() {
        if (timer == null) {
            return false;
        }
        timerThread.removeCallbacks(timer);
        timer = null;
        return true;
    }

    /** There is no EGL context here (nothing is drawn), so the surface's teardown has no GL state to release. */
    @Implementation
    protected static boolean hasGLContext() {
        return false;
    }
}
