/*
 * A clickable span that passes clicks to the given lambda and keeps the text's own look instead of
 * link styling.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.text.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class NoStyledClickableSpan(private val onClick: (View) -> Unit) : ClickableSpan() {
    override fun updateDrawState(textPaint: TextPaint) {
        // Without calling super, no underline is set and links keep the plain text color.
        textPaint.linkColor = textPaint.color
    }

    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }

}
