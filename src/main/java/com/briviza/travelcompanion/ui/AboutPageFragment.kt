/*
 * Builds an about screen of nine rows, each holding a TextView with the id title. configAboutItems
 * sets each row's label and configActions attaches its tap handler; both read the inflated view,
 * so onViewCreated calls them after inflation. Taps navigate to the privacy settings screen, open
 * the system notification settings, open web pages or the store link, start a share chooser, or
 * compose mail. Browser and mail launches catch ActivityNotFoundException, so a device without a
 * matching app ignores the tap. The version line is filled in once, when the view is created.
 */
package com.briviza.travelcompanion.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

import org.koin.java.KoinJavaComponent

class AboutPageFragment : Fragment() {

    /**
     * Koin resolves this lazily on first access, and that access happens only inside
     * showCookiesFragment.
     */
    private val otPublishersHeadlessSDK: OTPublishersHeadlessSDK by KoinJavaComponent.inject(OTPublishersHeadlessSDK::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LAYOUT, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configAboutItems()
        configActions()
        // The two values fill the placeholders of about_screen_version in order. A resource that
        // asks for a third argument would throw when it is formatted.
        requireView().findViewById<TextView>(R.id.appVersionTextView).text = getString(
            R.string.about_screen_version,
            15,
            "1.1.39"
        )
    }

    private fun configActions() {
        // The cookies row opens the privacy settings screen through navigation.
        requireView().findViewById<View>(R.id.cookiesItem).setOnClickListener {
            showPrivacySettingsFragment()
        }
        requireView().findViewById<View>(R.id.notificationsItem).setOnClickListener {
            openAppNotificationSettings()
        }
        requireView().findViewById<View>(R.id.moreAboutTripsetItem).setOnClickListener {
            openBrowser(ABOUT_URL)
        }
        requireView().findViewById<View>(R.id.termsItem).setOnClickListener {
            openBrowser(TERMS_OF_USE_URL)
        }
        requireView().findViewById<View>(R.id.privacyItem).setOnClickListener {
            openBrowser(PRIVACY_URL)
        }
        requireView().findViewById<View>(R.id.rateAppItem).setOnClickListener {
            rateApp()
        }
        requireView().findViewById<View>(R.id.shareAppItem).setOnClickListener {
            shareApp()
        }
        requireView().findViewById<View>(R.id.contactUsItem).setOnClickListener {
            openMailClient(CONTACT_EMAIL_ADDRESS)
        }
        requireView().findViewById<View>(R.id.reportItem).setOnClickListener {
            openMailClient(REPORT_EMAIL_ADDRESS)
        }
    }

    private fun showPrivacySettingsFragment() {
        findNavController().navigate(AboutPageFragmentDirections.actionAboutPageFragmentToPrivacySettingsFragment())
    }

    private fun showCookiesFragment() {
        // The preference center needs an AppCompatActivity; when the host is any other activity,
        // the call does nothing.
        requireActivity().run {
            if (this is AppCompatActivity) {
                otPublishersHeadlessSDK.showPreferenceCenterUI(this)
            }
        }
    }

    private fun openBrowser(url: String) {
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        } catch (e: ActivityNotFoundException) {
            // No browser is installed, so the tap does nothing.
        }
    }

    private fun openLanguageSettings() {
        startActivity(Intent(Settings.ACTION_LOCALE_SETTINGS))
    }

    private fun openAppNotificationSettings() {
        val intent = Intent()
        // The first matching branch wins. API 26 and up pass the package under EXTRA_APP_PACKAGE.
        // API 21 to 25 use the same action but the keys app_package and app_uid. Anything older
        // opens the app details page named by a package: URI. For example, a device on API 23
        // takes the middle branch.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", requireContext().packageName)
                intent.putExtra("app_uid", requireContext().applicationInfo.uid)
            }
            else -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + requireContext().packageName)
            }
        }
        startActivity(intent)
    }

    /**
     * ACTION_SENDTO with a mailto: URI offers only apps that handle mailto, and the address
     * becomes the recipient. For example, CONTACT_EMAIL_ADDRESS gives mailto: followed by that
     * address.
     */
    private fun openMailClient(mailto: String) {
        try {
            startActivity(
                Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:$mailto")
                }
            )
        } catch (e: ActivityNotFoundException) {
            // No mail app is installed, so the tap does nothing.
        }
    }

    private fun rateApp() {
        // The link from UiUtils.getPlayStoreLink goes through openBrowser, so a device with no
        // handler for it ignores the tap.
        val appPackageName = UiUtils.getPlayStoreLink(requireContext())
        openBrowser(appPackageName)
    }

    private fun shareApp() {
        val appPackageName = UiUtils.getPlayStoreLink(requireContext())
        // The builder creates an ACTION_SEND intent with the link as plain text. startChooser
        // wraps it in the system chooser, so the user picks the target app.
        val shareIntentBuilder = ShareCompat.IntentBuilder.from(requireActivity())
            .setType("text/plain")
            .setText(appPackageName)
        shareIntentBuilder.startChooser()
    }

    private fun configAboutItems() {
        // run scopes findViewById to one row, so the shared id title resolves to that row's own
        // TextView. getString still resolves to the fragment, since View has no such method.
        requireView().findViewById<View>(R.id.cookiesItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_cookiePreferences)
        }
        requireView().findViewById<View>(R.id.notificationsItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_notificationPreferences)
        }
        requireView().findViewById<View>(R.id.moreAboutTripsetItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_moreTripset)
        }
        requireView().findViewById<View>(R.id.termsItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_terms)
        }
        requireView().findViewById<View>(R.id.privacyItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_privacy)
        }
        requireView().findViewById<View>(R.id.rateAppItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_rate)
        }
        requireView().findViewById<View>(R.id.shareAppItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_shareApp)
        }
        requireView().findViewById<View>(R.id.contactUsItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_contactUs)
        }
        requireView().findViewById<View>(R.id.reportItem).run {
            findViewById<TextView>(R.id.title).text = getString(R.string.preferences_reportError)
        }
    }

    companion object {
        private const val LAYOUT = R.layout.fragment_about_page
        private const val ABOUT_URL = "https://app.example"
        private const val TERMS_OF_USE_URL = "https://app.example/terms-of-use"
        private const val PRIVACY_URL = "https://app.example/privacy-policy/"
        private const val CONTACT_EMAIL_ADDRESS = "contact@app.example"
        private const val REPORT_EMAIL_ADDRESS = "support@app.example"
    }
}
