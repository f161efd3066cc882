/*
 * Adapts a hasFocus lambda to Android's focus listener, dropping the View argument.
 */
package com.briviza.core.ui

import android.view.View

class OnFocusChangeListenerToLambdaAdapter(private val focusChange : ((hasFocus: Boolean)->Unit))
    :View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        focusChange.invoke(hasFocus)
    }
}
