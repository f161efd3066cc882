package com.briviza.core

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps an EditText's text matching the pattern: an edit that breaks the match is undone, and the
 * last matching text is put back. An empty text is always allowed.
 */
class RegexMaskTextWatcher(pattern: String, private val editText: EditText) : TextWatcher {

    private val regex = Regex(pattern)
    private var lastValidText = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        if (text.isEmpty() || regex.matches(text)) {
            lastValidText = text
        } else {
            editText.removeTextChangedListener(this)
            editText.setText(lastValidText)
            editText.setSelection(lastValidText.length)
            editText.addTextChangedListener(this)
        }
    }
}
