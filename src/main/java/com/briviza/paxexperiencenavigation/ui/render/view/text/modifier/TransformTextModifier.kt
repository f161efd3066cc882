/*
 * Changes the letter case of one range of a spannable text in place, according to a
 * StyleTextTransform value. It reads that range from both the builder's current text and the
 * original string, picks one according to the transform, and writes the result back over the same
 * range.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.text.modifier

import android.text.SpannableStringBuilder
import com.briviza.core.network.listoapi.dto.style.StyleTextTransform
import java.util.Locale

class TransformTextModifier(private val textTransform: StyleTextTransform) : TextModifier {
    override fun apply(originString: String, stringBuilder: SpannableStringBuilder, applyRange: IntRange) {
        val substring = stringBuilder
            .subSequence(applyRange.first, applyRange.last)
            .toString()
        // The original string is read with the builder's indexes, so it must reach at least the
        // range end.
        val originSubstring = originString
            .subSequence(applyRange.first, applyRange.last)
            .toString()

        val transformedText = transformText(originSubstring, substring)

        stringBuilder.replace(applyRange.first, applyRange.last, transformedText)
    }

    private fun transformText(originSubstring: String, substring: String): String {
        val locale = Locale.getDefault()
        return when (textTransform) {
            StyleTextTransform.UPPERCASE -> substring.toUpperCase(locale)
            StyleTextTransform.LOWERCASE -> substring.toLowerCase(locale)
            // NONE restores the original string's characters, undoing any earlier case change the
            // builder held.
            StyleTextTransform.NONE -> originSubstring
        }
    }
}
