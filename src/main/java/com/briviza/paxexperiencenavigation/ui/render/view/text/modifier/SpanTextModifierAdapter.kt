/*
 * Attaches one character style span to a range of a spannable text, letting a span be used
 * wherever a text modifier is expected.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.text.modifier

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle

class SpanTextModifierAdapter(private val span: CharacterStyle) : TextModifier {
    override fun apply(originString: String, stringBuilder: SpannableStringBuilder, applyRange: IntRange) {
        // The range's last value is the exclusive end index, so 2..5 spans characters 2 to 4.
        stringBuilder.setSpan(span, applyRange.first, applyRange.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
