/*
 * Sets text size and typeface on the paint for the spanned text from a StyleFont. The size is
 * scaled by a factor chosen from the screen size in inches reported by UiUtils.getScreenInches,
 * then converted through UiUtils.dpiToPixels. The weight is looked up in a fixed table of font
 * family and style pairs, with a logged fallback. The measure pass and the draw pass both call the
 * same helper, so layout and rendering use the same metrics.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.text.span

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.util.Log
import com.briviza.core.network.listoapi.dto.style.StyleFont
import com.briviza.core.utils.UiUtils

class TextStyleFontSpan(private val context: Context, private val font: StyleFont) : MetricAffectingSpan() {
    
    override fun updateMeasureState(textPaint: TextPaint) {
        applyFont(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        applyFont(textPaint)
    }

    private fun applyFont(textPaint: TextPaint) {
        val fontSizeMultiplier = getFontSizeMultiplier()
        // For example, size 14 becomes 16.8 on a screen over 6.2 inches and 11.2 at 5.5 inches or
        // less, before pixel conversion.
        textPaint.textSize = UiUtils.dpiToPixels(context, font.size * fontSizeMultiplier)
        // A weight missing from the table logs a warning on every paint update and falls back to
        // regular sans-serif.
        val typefaceStyle = FONT_WEIGHT_TO_TYPEFACE_STYLE_MAPPING[font.weight] ?: run {
            Log.w(LOG_TAG, "Typeface style for font weight '${font.weight.name}' not found! Using the default.")
            DEFAULT_TYPEFACE_STYLE
        }
        textPaint.typeface = Typeface.create(typefaceStyle.fontFamily, typefaceStyle.fontStyle)
    }

    /**
     * @return coefficient based on device screen size.
     */
    private fun getFontSizeMultiplier(): Float {
        val screenInches = UiUtils.getScreenInches(context)
        // Because the bounds use > and <=, exactly 6.2 inches gets factor 1, while exactly 5.5
        // gets the small factor.
        return when {
            screenInches > BIG_SCREEN_SIZE -> FONT_SIZE_BIG_MULTIPLIER
            screenInches <= SMALL_SCREEN_SIZE -> FONT_SIZE_SMALL_MULTIPLIER
            else -> 1f
        }
    }

    /**
     * Pairs a family name for Typeface.create with a Typeface style constant.
     */
    private data class TypefaceStyle(val fontFamily: String, val fontStyle: Int)

    companion object {
        private const val LOG_TAG = "TextStyleFontSpan"
        private const val BIG_SCREEN_SIZE = 6.2f
        private const val SMALL_SCREEN_SIZE = 5.5f
        private const val FONT_SIZE_BIG_MULTIPLIER = 1.2f
        private const val FONT_SIZE_SMALL_MULTIPLIER = 0.8f
        /**
         * SEMIBOLD and BOLD map to the same entry, so the two render alike.
         */
        private val FONT_WEIGHT_TO_TYPEFACE_STYLE_MAPPING = mapOf(
            StyleFont.FontWeight.REGULAR to TypefaceStyle("sans-serif", Typeface.NORMAL),
            StyleFont.FontWeight.MEDIUM to TypefaceStyle("sans-serif-medium", Typeface.NORMAL),
            StyleFont.FontWeight.SEMIBOLD to TypefaceStyle("sans-serif-bold", Typeface.BOLD),
            StyleFont.FontWeight.BOLD to TypefaceStyle("sans-serif-bold", Typeface.BOLD),
            StyleFont.FontWeight.HEAVY to TypefaceStyle("sans-serif-black", Typeface.NORMAL),
            StyleFont.FontWeight.ITALIC to TypefaceStyle("sans-serif", Typeface.ITALIC)
        )
        private val DEFAULT_TYPEFACE_STYLE = TypefaceStyle("sans-serif", Typeface.NORMAL)
    }
}
