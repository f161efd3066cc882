package com.briviza.stubs.opengl;

import org.rajawali3d.util.Capabilities;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the EGL query of the earth animation's OpenGL ES surface (Rajawali's Capabilities asks EGL
 * which OpenGL ES version the device has): there is no EGL display here, so it answers EGL 1.4 and
 * OpenGL ES 2, the version Rajawali falls back to. The GL limits come from {@link ShadowEarthGLES20}.
 */
@Implements(value = Capabilities.class, isInAndroidSdk = false)
public class ShadowRajawaliCapabilities {

    @Implementation
    protected static void checkGLVersion() {
        ReflectionHelpers.setStaticField(Capabilities.class, "mEGLMajorVersion", 1);
        ReflectionHelpers.setStaticField(Capabilities.class, "mEGLMinorVersion", 4);
        ReflectionHelpers.setStaticField(Capabilities.class, "mGLESMajorVersion", 2);
        ReflectionHelpers.setStaticField(Capabilities.class, "sGLChecked", true);
    }
}
