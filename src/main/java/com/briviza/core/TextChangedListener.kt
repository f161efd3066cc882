package com.briviza.core

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * A TextWatcher for one EditText that hands each new text to the callback set with
 * [setOnTextChanged].
 */
class TextChangedListener(private val editText: EditText) : TextWatcher {

    private var onTextChanged: ((String) -> Unit)? = null

    fun setOnTextChanged(onTextChanged: (String) -> Unit) {
        this.onTextChanged = onTextChanged
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        onTextChanged?.invoke(editText.text?.toString() ?: "")
    }
}
