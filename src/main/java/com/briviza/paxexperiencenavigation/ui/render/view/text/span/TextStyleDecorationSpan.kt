/*
 * Sets underline or strike-through on the paint for the spanned text, according to a
 * StyleTextDecoration value. The measure pass and the draw pass both call the same helper, so the
 * paint gets the same settings in each.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.text.span

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import com.briviza.core.network.listoapi.dto.style.StyleTextDecoration

class TextStyleDecorationSpan(private val textDecoration: StyleTextDecoration) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        applyTextDecoration(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        applyTextDecoration(textPaint)
    }

    /**
     * Each branch sets both flags, so this span overrides flags already set on the same paint by
     * an earlier span. For example, NONE clears an underline.
     */
    private fun applyTextDecoration(textPaint: TextPaint) {
        when (textDecoration) {
            StyleTextDecoration.UNDERLINE -> {
                textPaint.isUnderlineText = true
                textPaint.isStrikeThruText = false
            }
            StyleTextDecoration.STRIKE -> {
                textPaint.isUnderlineText = false
                textPaint.isStrikeThruText = true
            }
            StyleTextDecoration.NONE -> {
                textPaint.isUnderlineText = false
                textPaint.isStrikeThruText = false
            }
        }
    }
}
