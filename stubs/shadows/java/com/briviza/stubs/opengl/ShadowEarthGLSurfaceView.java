package com.briviza.stubs.opengl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the OpenGL ES surface of the earth animation: GLSurfaceView's GL thread, run on the main
 * looper. No GL thread, EGL context or surface is made and nothing is drawn; the renderer gets the calls
 * the GL thread would make: onSurfaceCreated (null GL and config) once the view is resumed and laid out,
 * onSurfaceChanged with the view's size, then onDrawFrame for each requestRender while resumed
 * (Rajawali's renderer requests one at its frame rate, see {@link ShadowRajawaliRenderer}). Register it
 * with @Config(shadows = …) together with {@link ShadowRajawaliRenderer}, {@link ShadowRajawaliCapabilities}
 * and {@link ShadowEarthGLES20}.
 */
@Implements(GLSurfaceView.class)
public class ShadowEarthGLSurfaceView extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView realView;

    private final Handler glThread = new Handler(Looper.getMainLooper());

    private GLSurfaceView.Renderer renderer;

    private boolean resumed;

    private boolean surfaceCreated;

    private int width;

    private int height;

    private boolean framePending;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // The surface follows the view's size, as SurfaceHolder's surfaceChanged does.
        realView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> glThread.post(this::updateSurface));
    }

    /** Frames come on requestRender (RENDERMODE_WHEN_DIRTY, the mode the app's loading screens set). */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    @Override
    protected void onResume() {
        resumed = true;
        glThread.post(this::updateSurface);
    }

    @Implementation
    @Override
    protected void onPause() {
        resumed = false;
    }

    @Implementation
    protected void requestRender() {
        if (!framePending) {
            framePending = true;
            glThread.post(this::drawFrame);
        }
    }

    private void updateSurface() {
        int w = realView.getWidth();
        int h = realView.getHeight();
        // No surface until the view is laid out.
        if (!resumed || renderer == null || w == 0 || h == 0) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (w != width || h != height) {
            width = w;
            height = h;
            renderer.onSurfaceChanged(null, w, h);
            // The GL thread draws once after a size change, in either render mode.
            requestRender();
        }
    }

    private void drawFrame() {
        framePending = false;
        if (resumed && surfaceCreated) {
            renderer.onDrawFrame(null);
        }
    }
}
