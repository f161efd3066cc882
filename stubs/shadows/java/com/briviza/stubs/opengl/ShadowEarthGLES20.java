/*
 * Every query ignores the object it names: any shader or program reads back as compiled, linked
 * and validated, and glGetError reports no error even after calls a real driver rejects, such as
 * glGenTextures with a negative count, which fills nothing here.
 */
package com.briviza.stubs.opengl;

import android.opengl.GLES20;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;

/**
 * Stand-in for the OpenGL ES 2 calls of the earth animation: there is no GL context, so nothing is drawn
 * (Robolectric runs the other native GL calls as no-ops). The calls that answer give what a working ES 2
 * driver would: new names for shaders, programs, textures, buffers, frame and render buffers, new uniform
 * and attribute locations, compile and link success, a complete frame buffer, no error, the version
 * "OpenGL ES 2.0" and common ES 2 limits.
 */
@Implements(GLES20.class)
public class ShadowEarthGLES20 {

    private static int lastName;

    private static int lastLocation = -1;

    private static void fill(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) {
            names[offset + i] = ++lastName;
        }
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        fill(n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        fill(n, buffers, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        fill(n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        fill(n, renderbuffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++lastName;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++lastName;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_LINK_STATUS || pname == GLES20.GL_VALIDATE_STATUS ? GLES20.GL_TRUE : 0;
    }

    /**
     * Any name, even one no shader declares, gets a new location and never -1, unlike a real
     * driver; uniforms and attributes count on one shared sequence.
     */
    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return ++lastLocation;
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return ++lastLocation;
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static int glGetError() {
        return GLES20.GL_NO_ERROR;
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0";
            case GLES20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 1.00";
            case GLES20.GL_EXTENSIONS:
                return "";
            default:
                return "stand-in";
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        switch (pname) {
            case GLES20.GL_MAX_VIEWPORT_DIMS:
                params[offset] = 4096;
                params[offset + 1] = 4096;
                break;
            case GLES20.GL_ALIASED_LINE_WIDTH_RANGE:
                params[offset] = 1;
                params[offset + 1] = 1;
                break;
            case GLES20.GL_ALIASED_POINT_SIZE_RANGE:
                params[offset] = 1;
                params[offset + 1] = 1024;
                break;
            case GLES20.GL_MAX_TEXTURE_SIZE:
            case GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE:
            case GLES20.GL_MAX_RENDERBUFFER_SIZE:
                params[offset] = 4096;
                break;
            case GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
                params[offset] = 32;
                break;
            case GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS:
            case GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS:
                params[offset] = 256;
                break;
            case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS:
            case GLES20.GL_MAX_VARYING_VECTORS:
            case GLES20.GL_MAX_VERTEX_ATTRIBS:
            case GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
                params[offset] = 16;
                break;
            default:
                params[offset] = 0;
        }
    }
}
