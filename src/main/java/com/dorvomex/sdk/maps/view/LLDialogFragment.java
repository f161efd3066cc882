/*
 * Builds a simple alert dialog whose texts, button visibility, button centering and
 * positive-button listener are held in static fields of the nested fragment class. Callers set
 * those fields through addSomeString and setPositiveListener, then show the fragment;
 * onCreateDialog reads the fields to build the dialog, and a show listener later adjusts the
 * button bar layout. Because the fields are static, every instance shares one set of settings, so
 * the last values written before a dialog is created are the ones it uses. onDestroy puts the
 * visibility flags and listener back to their defaults unless the activity is only being
 * recreated.
 */
package com.dorvomex.sdk.maps.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class LLDialogFragment {
    public static class StartDialogFragment extends DialogFragment {

        /**
         * Shared by all instances and read only when onCreateDialog runs, so they must be set
         * before the fragment is shown.
         */
        private static String bodyText;
        private static String titleText;
        private static String positiveText;
        private static String negativeText;

        private static boolean showNegative;
        private static boolean showPositive;

        private static boolean positiveCenter;
        private static boolean negativeCenter;

        private static DialogInterface.OnClickListener positiveListener;

        /**
         * Overwrites every text, visibility and centering setting in one call; it leaves the
         * positive listener alone, since setPositiveListener sets that separately.
         */
        public static void addSomeString(String body, String title, String positiveButtonText, String negativeButtonText, boolean showNegativeButton, boolean showPositiveButton, boolean centerPositiveButton, boolean centerNegativeButton) {
            bodyText = body;
            titleText = title;
            positiveText = positiveButtonText;
            negativeText = negativeButtonText;

            showNegative = showNegativeButton;
            showPositive = showPositiveButton;

            positiveCenter = centerPositiveButton;
            negativeCenter = centerNegativeButton;
        }

        public static void setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(bodyText)

                    .setTitle(titleText)
                    .setCancelable(true);

            // The negative button needs no listener from the caller; its own handler only
            // dismisses the dialog.
            if (showNegative) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses the dialog
                        dialog.dismiss();
                    }
                });
            }

            // The positive button is added only when a listener has been set, so showPositive
            // alone does not make it appear.
            if (positiveListener != null && showPositive) {
                builder.setPositiveButton(positiveText, positiveListener);
            }

            // Create the AlertDialog object and return it
            AlertDialog dialog = builder.create();
            // Mirrors the two button conditions above, so centering is only tried for a button
            // that was actually added to the builder.
            final boolean builtPositive = positiveListener != null && showPositive;
            final boolean builtNegative = showNegative;

            // This runs at show time; it uses the button visibility captured when the buttons
            // were built.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AlertDialog tmpDialog = (AlertDialog) dialogInterface;

                    // Centres the bar holding the button horizontally and hides the bar's second
                    // child, which lets the button sit in the middle.
                    if (positiveCenter && builtPositive) {
                        LinearLayout buttonLayout = (LinearLayout) tmpDialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
                        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        View leftSpacer = buttonLayout.getChildAt(1);
                        leftSpacer.setVisibility(View.GONE);
                    }
                    if (negativeCenter && builtNegative) {
                        LinearLayout buttonLayout = (LinearLayout) tmpDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getParent();
                        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        View leftSpacer = buttonLayout.getChildAt(1);
                        leftSpacer.setVisibility(View.GONE);
                    }
                }
            });
            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Resets once the dialog is gone for good, so the next dialog shows both buttons and
            // has no positive listener unless they are set again. A dialog rebuilt after a
            // configuration change keeps its settings.
            if (!getActivity().isChangingConfigurations()) {
                showNegative = true;
                showPositive = true;
                positiveListener = null;
            }
        }
    }
}
