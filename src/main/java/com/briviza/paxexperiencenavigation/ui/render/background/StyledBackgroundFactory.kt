/*
 * Holds optional background style values, given in dp or as color strings, and turns them into a
 * LayerDrawable. Fields can be set one by one or all at once from a CardBodyStyle. create then
 * reads whatever is set at that moment and builds fresh layers, stacked bottom to top as shadow,
 * solid fill, gradient and border. Every layer gets the same corner radius so the layers line up.
 * A layer whose required values are missing is left out, except the solid fill.
 */
package com.briviza.paxexperiencenavigation.ui.render.background

import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable

import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.StyleGradient
import com.briviza.core.ui.StringExtensions.toHexColor
import com.briviza.paxexperiencenavigation.utils.dpToPx

class StyledBackgroundFactory {
    /**
     * Hex color
     */
    var backgroundColor: String? = null

    var gradient: StyleGradient? = null

    /**
     * Hex color
     */
    var borderColor: String? = null

    /**
     * DP
     */
    var borderWidth: Float? = null

    /**
     * DP
     */
    var roundedCorners: Float? = null

    /**
     * Hex color
     */
    var shadowColor: String? = null

    /**
     * DP
     */
    var shadowRadius: Float? = null

    /**
     * @param cardBodyStyle the card body style with all required attributes (some of them can be null)
     */
    fun setAllStyles(cardBodyStyle: CardBodyStyle) {
        // Copies every field, including nulls, so values set earlier are cleared when the style
        // leaves them out.
        backgroundColor = cardBodyStyle.backgroundColor
        gradient = cardBodyStyle.gradient
        borderColor = cardBodyStyle.borderColor
        borderWidth = cardBodyStyle.borderWidth
        roundedCorners = cardBodyStyle.roundedCorners
        shadowColor = cardBodyStyle.shadowColor
        shadowRadius = cardBodyStyle.shadowRadius
    }

    /**
     * Checks what Styles are not set or 0 or empty and depending on that tries to create a LayerDrawable
     */
    fun create(): LayerDrawable {
        val drawables = mutableListOf<Drawable>()

        // order is important because later added on top of previously added
        getShadow()?.let { drawables.add(it) }
        // The solid layer is always added, even without a background color, so the layer list is
        // never empty.
        drawables.add(getSolidBackground())
        getGradientBackground()?.let { drawables.add(it) }
        getBorder()?.let { drawables.add(it) }

        return LayerDrawable(drawables.toTypedArray())
    }

    /**
     * A radius of zero or below counts as unset, so 0f yields null and no corner radius is applied
     * to any layer.
     */
    private fun getCorrectRoundedCorners(): Float? {
        val roundedCorners = roundedCorners
        return if (roundedCorners != null && roundedCorners > 0f) roundedCorners else null
    }

    private fun getShadow(): Drawable? {
        val shadowColor = shadowColor
        val shadowRadius = shadowRadius
        // A shadow needs both a color and a radius; with only one of them no shadow layer is made.
        if (shadowColor != null && shadowRadius != null) {
            return PaintDrawable().apply {
                // round corners
                getCorrectRoundedCorners()?.let { setCornerRadius(it.dpToPx()) }

                // draw shadow
                paint.apply {
                    color = Color.parseColor(shadowColor.toHexColor())
                }
                // OUTER blur draws only outside the shape's edge, so the shadow shows around the
                // layers stacked above it.
                paint.maskFilter = BlurMaskFilter(shadowRadius.dpToPx(), BlurMaskFilter.Blur.OUTER)
            }
        } else {
            return null
        }
    }

    private fun getSolidBackground(): Drawable {
        val solidDrawable = GradientDrawable()

        // round corners
        getCorrectRoundedCorners()?.let { solidDrawable.cornerRadius = it.dpToPx() }

        // draw background
        backgroundColor?.let { solidDrawable.setColor(Color.parseColor(it.toHexColor())) }

        return solidDrawable
    }

    private fun getGradientBackground(): Drawable? {
        val gradient = gradient
        if (gradient != null) {
            // The gradient sits over the solid fill and takes the same corner radius so its
            // corners stay inside the rounded fill.
            return RenderGradientUtils.createGradient(gradient).apply {
                // round corners
                getCorrectRoundedCorners()?.let { setCornerRadius(it.dpToPx()) }
            }
        } else {
            return null
        }
    }

    private fun getBorder(): Drawable? {
        val borderWidth = borderWidth
        val borderColor = borderColor
        // A border needs both width and color; the converted stroke width is truncated by toInt,
        // so 2.75 pixels becomes 2.
        if (borderWidth != null && borderColor != null) {
            val borderDrawable = GradientDrawable()

            // draw border
            borderDrawable.setStroke(borderWidth.dpToPx().toInt(), Color.parseColor(borderColor.toHexColor()))

            // round corners
            getCorrectRoundedCorners()?.let { borderDrawable.cornerRadius = it.dpToPx() }

            return borderDrawable
        } else {
            return null
        }
    }
}
