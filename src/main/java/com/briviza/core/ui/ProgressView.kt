/*
 * Provides a FrameLayout that inflates view_progress_layout into itself and calls UiUtils.hide on
 * creation.
 */
package com.briviza.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.briviza.core.R
import com.briviza.core.utils.UiUtils

class ProgressView: FrameLayout {

    /**
     * Each constructor repeats inflate then hide, so instances built in code or inflated from XML
     * start alike.
     */
    constructor(context: Context) : super(context) {
        FrameLayout.inflate(getContext(),R.layout.view_progress_layout,this)
        UiUtils.hide(this)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        FrameLayout.inflate(getContext(),R.layout.view_progress_layout,this)
        UiUtils.hide(this)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        FrameLayout.inflate(getContext(),R.layout.view_progress_layout,this)
        UiUtils.hide(this)
    }

    /**
     * Only VISIBLE yields true; INVISIBLE and GONE both yield false.
     */
    fun isVisible() = visibility == VISIBLE

}
