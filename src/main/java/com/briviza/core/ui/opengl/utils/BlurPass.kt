/*
 * Sets up a full-screen post-processing pass that draws with the blur fragment shader. It feeds
 * that shader circle and blur radii and the screen size, all fixed at construction.
 */
package com.briviza.core.ui.opengl.utils

import com.briviza.core.R

import org.rajawali3d.postprocessing.passes.EffectPass

class BlurPass(
    private val circleRadius: Float,
    private val blurRadius: Float,
    private val screenWidth: Int,
    private val screenHeight: Int
) : EffectPass() {

    init {
        this.setSize(screenWidth, screenHeight)
        createMaterial(R.raw.minimal_vertex_shader, R.raw.blur_fragment_shader)
    }

    /**
     * The base call runs first so the pass's standard uniforms are set. Note that uResolution
     * receives only the width.
     */
    override fun setShaderParams() {
        super.setShaderParams()

        mFragmentShader.setUniform1f("uCircleRadius", circleRadius)
        mFragmentShader.setUniform1f("uBlurRadius", blurRadius)
        mFragmentShader.setUniform1f("uResolution", screenWidth.toFloat())
        mFragmentShader.setUniform2fv(
            "uScreenResolution",
            floatArrayOf(screenWidth.toFloat(), screenHeight.toFloat())
        )
    }
}
