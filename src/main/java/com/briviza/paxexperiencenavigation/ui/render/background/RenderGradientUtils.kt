/*
 * Turns a StyleGradient into a rectangular PaintDrawable whose linear gradient is rebuilt for the
 * drawable's current size. createGradient parses the colors and keeps the stop positions only when
 * their count matches. It then hands the angle, colors and positions to a ShaderFactory. Each time
 * the drawable is resized, the factory maps the angle to a line between edges or corners of the
 * bounds and creates a LinearGradient along it.
 */
package com.briviza.paxexperiencenavigation.ui.render.background

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.PointF
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.Log

import com.briviza.core.network.listoapi.dto.style.StyleGradient
import com.briviza.core.ui.StringExtensions.toHexColor

object RenderGradientUtils {
    private const val LOG_TAG = "RenderGradientUtils"
    private val DEFAULT_GRADIENT_ANGLE = StyleGradient.Angle.T_B

    fun createGradient(gradient: StyleGradient): PaintDrawable {
        val angle = gradient.angle ?: DEFAULT_GRADIENT_ANGLE
        val colors = gradient.colors.map { Color.parseColor(it.toHexColor()) }.toIntArray()
        // Stops are used only when there is exactly one per color; otherwise null is passed on and
        // LinearGradient spaces the colors evenly, so three colors with two locations are drawn at
        // 0, 0.5 and 1.
        val locations = if (colors.size == gradient.locations.size) {
            gradient.locations.toFloatArray()
        } else null

        return PaintDrawable().apply {
            shape = RectShape() // we do not care what the rectangle is. just a shape
            shaderFactory = GradientShaderFactory(angle, colors, locations)
        }
    }

    private class GradientShaderFactory(
        private val angle: StyleGradient.Angle,
        private val colors: IntArray,
        private val locations: FloatArray?,
    ) : ShapeDrawable.ShaderFactory() {
        /**
         * Called with the drawable's bounds size, so the gradient line always spans the current
         * width and height.
         */
        override fun resize(width: Int, height: Int): Shader {
            val gradientLine = getGradientLine(width, height, angle)
            // CLAMP repeats the first and last colors beyond the ends of the gradient line.
            return LinearGradient(
                /* x0 = */ gradientLine.start.x,
                /* y0 = */ gradientLine.start.y,
                /* x1 = */ gradientLine.end.x,
                /* y1 = */ gradientLine.end.y,
                /* colors = */ colors,
                /* positions = */ locations,
                /* tile = */ Shader.TileMode.CLAMP
            )
        }

        /**
         * Endpoints are pixel coordinates inside the bounds; for TL_BR on a 200 by 100 drawable
         * the line runs from (0, 0) to (200, 100).
         */
        private fun getGradientLine(width: Int, height: Int, angle: StyleGradient.Angle): LineF {
            return when (angle) {
                StyleGradient.Angle.T_B   -> LineF(0f, 0f, 0f, height.toFloat())
                StyleGradient.Angle.B_T   -> LineF(0f, height.toFloat(), 0f, 0f)
                StyleGradient.Angle.R_L   -> LineF(width.toFloat(), 0f, 0f, 0f)
                StyleGradient.Angle.L_R   -> LineF(0f, 0f, width.toFloat(), 0f)
                StyleGradient.Angle.TL_BR -> LineF(0f, 0f, width.toFloat(), height.toFloat())
                StyleGradient.Angle.TR_BL -> LineF(width.toFloat(), 0f, 0f, height.toFloat())
                StyleGradient.Angle.BL_TR -> LineF(0f, height.toFloat(), width.toFloat(), 0f)
                StyleGradient.Angle.BR_TL -> LineF(width.toFloat(), height.toFloat(), 0f, 0f)
                else -> {
                    // Any angle not matched above is logged and drawn with the default
                    // top-to-bottom line.
                    Log.e(LOG_TAG, "Gradient orientation for angle '$angle' not found! Check mapping!")
                    getGradientLine(width, height, DEFAULT_GRADIENT_ANGLE)
                }
            }
        }
    }

    private data class LineF(val start: PointF, val end: PointF) {
        constructor(startX: Float, startY: Float, endX: Float, endY: Float)
                : this(PointF(startX, startY), PointF(endX, endY))
    }
}
