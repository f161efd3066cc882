package com.briviza.travelcompanion.util

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

object StringUtils {
    fun setSpannableHtmlText(textView: TextView, completeText: Spanned, clickableText: String, onClick: () -> Unit) = with(textView) {
        val spannableString = SpannableString(completeText)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke()
            }
        }

        // clickableText is matched case-insensitively as literal text. Only the first match gets
        // the span, and its end assumes the match is as long as clickableText.
        Regex(Regex.escape(clickableText), RegexOption.IGNORE_CASE).find(completeText)?.range?.first?.let { startIndex ->
            val endIndex = startIndex + clickableText.length
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text = spannableString
        // ClickableSpan only receives taps with this movement method.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }
}
