package com.briviza.paxexperiencenavigation.ui.render.background

import android.graphics.BlendMode
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.StyleBlendMode
import com.briviza.core.utils.Utils
import com.briviza.paxexperiencenavigation.utils.dpToPx

/**
 * Applies a CardBodyStyle to a view: background layers, optional rounded clipping and an optional
 * blend mode.
 */
object StyledBackgroundUtils {
    /**
     * Used below API 29. Only these five modes have a PorterDuff entry here; the other style modes
     * have none.
     */
    private val BLEND_MODE_STYLE_TO_PORTER_DUFF_MODE_MAPPING = mapOf(
        StyleBlendMode.LIGHTEN    to PorterDuff.Mode.LIGHTEN,
        StyleBlendMode.DARKEN     to PorterDuff.Mode.DARKEN,
        StyleBlendMode.OVERLAY    to PorterDuff.Mode.OVERLAY,
        StyleBlendMode.MULTIPLY   to PorterDuff.Mode.MULTIPLY,
        StyleBlendMode.SCREEN     to PorterDuff.Mode.SCREEN,
    )

    /**
     * - Sets background
     * - Disables clipping the view (avoid shadow clipping)
     * - Sets rounded corner if there is no shadow, because shadow and rounded corner should overlap
     * - Sets different BlendModes
     * - check [StyledBackgroundFactory] fields for more information about the style attributes
     *
     * @param isClipView if false, clipping of the view by its parent is disabled.
     */
    fun setFullStyledBackground(view: View, style: CardBodyStyle, isClipView: Boolean = false) {
        // disable clipping until lowest parent, to avoid shadow cropping
        if (!isClipView) {
            // Only the direct parent stops clipping, not ancestors further up, and only once the
            // posted runnable runs.
            disableClippingView(view)
        }

        view.background = StyledBackgroundFactory().apply {
            setAllStyles(style)
        }.create()

        // we only round the corners if no shadows are defined, because the outline provider
        // with rounded corners also clips the view and would crop the shadow.
        if (style.shadowRadius == null) {
            val roundedCorners = style.roundedCorners
            if (roundedCorners != null) {
                view.outlineProvider = RoundViewOutlineProvider(roundedCorners.dpToPx())
                view.clipToOutline = true
            }
        }

        // we apply the blend mode at last
        val blendMode = style.blendMode
        if (blendMode != null) {
            applyBlendMode(view, blendMode)
        }
    }

    fun disableClippingView(view: View) {
        // disable clipping of children on the parent
        view.post {
            (view.parent as? ViewGroup)?.let { parent ->
                parent.clipChildren = false
            }
        }
    }

    private fun applyBlendMode(view: View, blendModeStyle: StyleBlendMode) {
        // Nothing is drawn with this paint directly. Its blend mode or xfermode takes effect when
        // the view's layer is composited onto what lies beneath.
        val paint = Paint()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // BlendMode was introduced in API 29

            // Kept inside the version check so BlendMode is only used on API 29 and later. The map
            // is built again on every call.
            val BLEND_MODE_STYLE_TO_BLEND_MODE_MAPPING = mapOf(
                StyleBlendMode.SOFT_LIGHT     to BlendMode.SOFT_LIGHT,
                StyleBlendMode.HARD_LIGHT     to BlendMode.HARD_LIGHT,
                StyleBlendMode.LIGHTEN        to BlendMode.LIGHTEN,
                StyleBlendMode.DARKEN         to BlendMode.DARKEN,
                StyleBlendMode.COLOR          to BlendMode.COLOR,
                StyleBlendMode.COLOR_BURN     to BlendMode.COLOR_BURN,
                StyleBlendMode.COLOR_DODGE    to BlendMode.COLOR_DODGE,
                StyleBlendMode.OVERLAY        to BlendMode.OVERLAY,
                StyleBlendMode.MULTIPLY       to BlendMode.MULTIPLY,
                StyleBlendMode.SCREEN         to BlendMode.SCREEN,
                StyleBlendMode.HUE            to BlendMode.HUE,
                StyleBlendMode.LUMINOSITY     to BlendMode.LUMINOSITY,
                StyleBlendMode.SATURATION     to BlendMode.SATURATION,
                StyleBlendMode.DIFFERENCE     to BlendMode.DIFFERENCE,
                StyleBlendMode.EXCLUSION      to BlendMode.EXCLUSION,
            )
            Utils.getFromMapping(BLEND_MODE_STYLE_TO_BLEND_MODE_MAPPING, blendModeStyle, "BlendMode for blend mode name '$blendModeStyle' not found! Check mapping!")
                ?.let { paint.blendMode = it }
        } else {
            Utils.getFromMapping(BLEND_MODE_STYLE_TO_PORTER_DUFF_MODE_MAPPING, blendModeStyle, "PorterDuff.Mode for blend mode '$blendModeStyle' not found! Check mapping!")
                ?.let { paint.xfermode = PorterDuffXfermode(it) }
        }

        // the paint takes effect through a hardware layer of the view
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }

    /**
     * Rounded rectangle over the view's current width and height; the radius is handed to Outline
     * unchanged.
     */
    private class RoundViewOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
}
