/*
 * Shows a bottom sheet of consent text built from an HTML string resource, in which the privacy
 * label calls back to open the policy web page. The sheet cannot be dismissed by a back press or
 * an outside touch. The close icon and the accept button both just dismiss it, and nothing here
 * stores the user's choice. onCreateView inflates the layout, then onViewCreated fills in the text
 * and wires the two buttons.
 */
package com.briviza.travelcompanion.privacy

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat

import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.util.StringUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ConsentBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With cancelable turned off, the dialog ignores back presses and outside taps, so the two
        // buttons are the only way to close it.
        isCancelable = false
        return inflater.inflate(LAYOUT, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here rather than in onCreateView because it calls requireView(), which throws
        // until onCreateView has returned.
        setConsentClickableText()
        requireView().findViewById<AppCompatImageView>(R.id.closeConsentButton).setOnClickListener { dismiss() }
        requireView().findViewById<AppCompatButton>(R.id.acceptConsentButton).setOnClickListener { dismiss() }
    }

    private fun setConsentClickableText() {
        val consentSpannable = HtmlCompat.fromHtml(
            getString(R.string.privacyView_description),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        getString(R.string.privacyView_privacy).run {
            StringUtils.setSpannableHtmlText(
                requireView().findViewById(R.id.consentTextView),
                consentSpannable,
                this
            ) { openPrivacyPolicy() }
        }
    }

    private fun openPrivacyPolicy() {
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL))
            )
        } catch (e: ActivityNotFoundException) {
            // No browser is installed, so the tap does nothing.
        }
    }

    companion object {
        private const val LAYOUT = R.layout.fragment_consent_bottom_sheet
        private const val PRIVACY_POLICY_URL = "https://app.example/privacy-policy/"
    }
}
