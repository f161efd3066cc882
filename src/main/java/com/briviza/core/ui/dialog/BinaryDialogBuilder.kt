/*
 * Builds a cancelable two-button confirmation dialog for a message, with an optional title and
 * custom actions added by chained calls before build.
 */
package com.briviza.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.briviza.core.Builder
import com.briviza.core.R

class BinaryDialogBuilder(
    private val context: Context,
    message: String
) : Builder<Dialog> {

    /**
     * The default negative button only cancels; setNegativeAction replaces it, since
     * AlertDialog.Builder keeps one negative button.
     */
    private val builder = AlertDialog.Builder(context)
        .setMessage(message)
        .setNegativeButton(context.getString(R.string.binary_dialog_negative_action))
            { dialog, _ -> dialog.cancel() }

    fun setTitle(title: String) = apply {
        builder.setTitle(title)
    }

    /**
     * Without this call the dialog shows no positive button.
     */
    fun setPositiveAction(
        text: String = context.getString(R.string.binary_dialog_positive_action),
        onClick: (DialogInterface) -> Unit
    ) = apply {
        builder.setPositiveButton(text) { dialog, _ -> onClick(dialog) }
    }

    fun setNegativeAction(
        text: String = context.getString(R.string.binary_dialog_negative_action),
        onClick: (DialogInterface) -> Unit
    ) = apply {
        builder.setNegativeButton(text) { dialog, _ -> onClick(dialog) }
    }

    /**
     * Cancel-on-back is enabled on the created dialog.
     */
    override fun build(): Dialog = builder.create().apply {
        setCancelable(true)
    }
}
