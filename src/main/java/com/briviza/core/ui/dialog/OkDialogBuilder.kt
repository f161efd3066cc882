/*
 * Builds a one-button dialog whose button and cancel both call onClosed.
 */
package com.briviza.core.ui.dialog

import android.app.Dialog
import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.briviza.core.Builder
import com.briviza.core.R

class OkDialogBuilder(
    private val context: Context,
    private val title: String? = null,
    private val message: String,
    private val onClosed: () -> Unit
) : Builder<Dialog> {
    /**
     * The single button is set as the negative one, labelled from the OK string.
     */
    override fun build(): Dialog =
        AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton(R.string.ok_dialog_primary_action) { _, _ -> onClosed() }
            .also {
                // The title is set only when given.
                if (title != null) {
                    it.setTitle(title)
                }
            }
            .create()
            .apply {
                setCancelable(true)
                // Cancelling, as by back press, also calls onClosed, so both ways of closing
                // report the same.
                setOnCancelListener { onClosed() }
            }
}
