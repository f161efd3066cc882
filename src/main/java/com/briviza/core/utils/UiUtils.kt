package com.briviza.core.utils

import android.content.Context
import android.net.Uri
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.LayoutRes
import kotlin.math.sqrt

/**
 * View helpers: show / hide (optionally faded), inflating, keyboard handling and unit conversion.
 * The extension forms are used inside `with(UiUtils)` or imported one by one.
 */
object UiUtils {

    private const val ANIMATION_DURATION_MS = 200L
    private const val PLAY_STORE_URL = "https://play.google.com/store/apps/details?id="

    /**
     * Makes the view GONE, fading it out first when animate is true.
     */
    fun hide(view: View, animate: Boolean = false) {
        view.animate().cancel()
        if (animate && view.visibility == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
            }
        } else {
            view.alpha = 1f
            view.visibility = View.GONE
        }
    }

    /**
     * Makes the view VISIBLE, fading it in when animate is true.
     */
    fun show(view: View, animate: Boolean = false) {
        view.animate().cancel()
        if (animate && view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS)
        } else {
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
    }

    fun View.hide() = hide(this)

    fun View.show() = show(this)

    /**
     * Inflates the layout with parent's layout params, not attached to it.
     */
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    @JvmName("inflateExtension")
    fun ViewGroup.inflate(@LayoutRes layout: Int): View = inflate(this, layout)

    fun dpiToPixels(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmName("dpiToPixelsExtension")
    fun Context.dpiToPixels(dp: Float): Float = dpiToPixels(this, dp)

    /**
     * The screen diagonal in inches, from the real display size and its dpi.
     */
    @Suppress("DEPRECATION")
    fun getScreenInches(context: Context): Double {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val widthInches = metrics.widthPixels / metrics.xdpi.toDouble()
        val heightInches = metrics.heightPixels / metrics.ydpi.toDouble()
        return sqrt(widthInches * widthInches + heightInches * heightInches)
    }

    fun showKeyboard(context: Context, view: View) {
        view.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Calls onClose when the keyboard's done action or enter closes the input.
     */
    fun setOnKeyboardCloseListener(editText: EditText, onClose: () -> Unit) {
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                onClose()
                true
            } else false
        }
    }

    /**
     * Sets the text without notifying the listener, and puts the cursor at its end.
     */
    fun updateText(editText: EditText, newTextValue: String, textChangedListener: TextWatcher) {
        editText.removeTextChangedListener(textChangedListener)
        editText.setText(newTextValue)
        editText.setSelection(editText.text?.length ?: 0)
        editText.addTextChangedListener(textChangedListener)
    }

    /**
     * The store page of this app.
     */
    fun getPlayStoreLink(context: Context): String = PLAY_STORE_URL + Uri.encode(context.packageName)
}
