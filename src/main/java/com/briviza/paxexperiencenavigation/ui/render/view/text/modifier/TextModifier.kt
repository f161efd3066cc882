package com.briviza.paxexperiencenavigation.ui.render.view.text.modifier

import android.text.SpannableStringBuilder

/**
 * A tool for applying a custom modification to a text in [SpannableStringBuilder]. May modify the
 * text itself or apply span.
 */
interface TextModifier {
    /**
     * applyRange indexes both originString and stringBuilder, which may already hold changes from
     * earlier modifiers.
     */
    fun apply(originString: String, stringBuilder: SpannableStringBuilder, applyRange: IntRange)
}
