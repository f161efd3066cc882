/*
 * Shrinks spanned text and raises it so its top lines up with the top of the surrounding full-size
 * text; measuring applies the same change as drawing.
 */
package com.briviza.travelcompanion.ui.support;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class TopAlignSuperscriptSpan extends SuperscriptSpan {

    private float fontScaleFactor = 0.5f;
    private float shiftPercentage = 0f;

    TopAlignSuperscriptSpan() {

    }

    public TopAlignSuperscriptSpan(float fontScaleFactor, float shiftPercentage) {
        this.fontScaleFactor = fontScaleFactor;
        // Shift fractions outside the open range (0, 1) are ignored and the shift stays 0, which
        // means full top alignment.
        if(shiftPercentage > 0 && shiftPercentage < 1) {
            this.shiftPercentage = shiftPercentage;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        final float ascent = tp.ascent();
        tp.setTextSize(tp.getTextSize() * fontScaleFactor);
        float shiftUp = tp.getFontMetrics().ascent;
        // Adds (1 - s) * (oldAscent - newAscent): an ascent of -20 at scale 0.5 becomes -10, so
        // with s = 0 the text rises 10 px.
        tp.baselineShift += (ascent - ascent * shiftPercentage) - (shiftUp - shiftUp * shiftPercentage);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        updateDrawState(p);
    }
}
