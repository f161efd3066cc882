/*
 * Goes from the Trips tab's about button to the about page, its privacy settings and the response
 * name screen, checking each item's intent, destination or stored preference. openTrips, openAbout
 * and openPrivacy build on one another: each starts MainActivity afresh and asserts the step it
 * reaches before the next one runs. The last test shows the consent sheet and the booking web view
 * fragment directly and checks the log line written at start.
 */
package com.briviza.travelcompanion.settings

import android.content.Intent
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.paxexperiencenavigation.data.preference.ITimelinePreferencesManager
import com.briviza.travelcompanion.MainActivity
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.privacy.ConsentBottomSheetFragment
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.briviza.travelcompanion.ui.addtravel.confirm.TravelConfirmWebViewFragment
import com.briviza.travelcompanion.ui.addtravel.confirm.TravelConfirmWebViewFragmentArgs
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The about page, privacy settings, mock response name, and the consent parts that nothing in the app
 * reaches (OneTrust set up at the start, the consent sheet, the booking web view).
 */
class AboutTest : AppUnderRobolectric() {

    @Test
    fun aboutPageShowsVersionAndOpensItsItems() {
        val main = openAbout()
        assertTrue(visibleTexts(main).containsAll(listOf("Version 1.1.39 (15)", "Cookie preferences", "Rate the app")))
        screenshot(main, "about")

        val store = "https://play.google.com/store/apps/details?id=com.briviza.travelcompanion"
        // Each item starts one activity, read by click: notification settings, the store page for
        // rating, a chooser whose text is the store link, and a mailto for reports.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, click(main, R.id.notificationsItem).action)
        assertEquals(store, click(main, R.id.rateAppItem).dataString)
        assertEquals(store, click(main, R.id.shareAppItem).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            ?.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("mailto:support@app.example", click(main, R.id.reportItem).dataString)
        // Cookie preferences navigate inside the app instead of starting an activity.
        main.findViewById<View>(R.id.cookiesItem).performClick()
        settle()
        assertEquals(R.id.privacySettingsFragment, destination(main))
    }

    @Test
    fun privacySwitchIsStoredOnLeavingAndSurvivesARestart() {
        var main = openPrivacy()
        screenshot(main, "privacy")
        // One click turns analytics off, and the preference is read only after the back arrow has
        // left the screen.
        main.findViewById<SwitchMaterial>(R.id.privacySettingsSwitch).performClick()
        main.findViewById<View>(R.id.backArrow).performClick()
        settle()
        assertEquals(R.id.aboutPageFragment, destination(main))
        assertFalse(GlobalContext.get().get<IPreferencesManager>().areAnalyticsEnabled())

        // After a restart the switch shows the stored value, unchecked.
        restartApp()
        main = openPrivacy()
        assertFalse(main.findViewById<SwitchMaterial>(R.id.privacySettingsSwitch).isChecked)
    }

    @Test
    fun longPressOnAboutSetsTheResponseNameTheTimelineIsReadWith() {
        val main = openTrips()
        // A long press on the about button, unlike a plain click, opens the response name screen.
        main.findViewById<View>(R.id.aboutPageButton).performLongClick()
        settle()
        assertEquals(R.id.changeEndpointFragment, destination(main))
        screenshot(main, "response-name")
        val input = main.findViewById<EditText>(R.id.responseNameEditText)
        // Enter stores the input trimmed: "  delayed " becomes "delayed".
        input.setText("  delayed ")
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("delayed", GlobalContext.get().get<ITimelinePreferencesManager>().timelineResponseName)

        // A timeline opened after this is read with that response name, so its cards show the
        // delay.
        val trip = saveWithTimeline(saveTrip(null))
        val timeline = startActivity(startedBy(startMain("app://timelines/${trip.timelineId}")).single { it.hasExtra("trip") })
        settle(8000)
        assertTrue(visibleTexts(timeline).contains("Delayed 45 min"))
    }

    @Test
    fun unreachedConsentPartsOpen() {
        // The consent setup's failure is logged under the CompanionApp tag, and MainActivity still
        // starts after it.
        assertTrue(ShadowLog.getLogsForTag("CompanionApp").any { it.msg.startsWith("OneTrust setup failed") })
        markOnboardingShown()
        val main = startMain()

        val sheet = ConsentBottomSheetFragment().also { it.show(main.supportFragmentManager, null) }
        settle()
        val text = sheet.requireView().findViewById<TextView>(R.id.consentTextView).text as Spanned
        // The consent text holds exactly one link, over the words privacy policy.
        assertEquals("privacy policy", text.getSpans(0, text.length, ClickableSpan::class.java).single()
            .let { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Accepting dismisses the sheet.
        sheet.requireView().findViewById<View>(R.id.acceptConsentButton).performClick()
        settle()
        assertFalse(sheet.isAdded)

        val url = "https://booking.example/pay"
        // The nav graph is inflated to check that the web view destination declares the bookingUrl
        // argument, the same one the fragment below gets through TravelConfirmWebViewFragmentArgs.
        val graph = Navigation.findNavController(main, R.id.mainNavHostFragment).navInflater.inflate(R.xml.add_travel_nav_graph)
        assertTrue(graph.findNode(R.id.travelConfirmWebView)!!.arguments.containsKey("bookingUrl"))
        val web = TravelConfirmWebViewFragment().apply { arguments = TravelConfirmWebViewFragmentArgs(url).toBundle() }
        // commitNow adds the fragment at once, so its view exists when the WebView's last loaded
        // URL is read.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, web).commitNow()
        assertEquals(url, shadowOf(web.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    private fun openTrips(): MainActivity {
        markOnboardingShown()
        val main = startMain().also { startedBy(it) }
        // Page 1 is the Trips tab, where the about button is.
        main.findViewById<ViewPager2>(R.id.mainTabsViewPager).currentItem = 1
        settle()
        return main
    }

    private fun openAbout(): MainActivity = openTrips().also {
        it.findViewById<View>(R.id.aboutPageButton).performClick()
        settle()
        assertEquals(R.id.aboutPageFragment, destination(it))
    }

    private fun openPrivacy(): MainActivity = openAbout().also {
        it.findViewById<View>(R.id.cookiesItem).performClick()
        settle()
    }

    /** Taps the about page's item and returns the intent it started. */
    private fun click(main: MainActivity, item: Int): Intent {
        main.findViewById<View>(item).performClick()
        // Returns the next intent that Robolectric recorded as started from main.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Null when the controller has no destination, which then fails the equality checks.
     */
    private fun destination(main: MainActivity) =
        Navigation.findNavController(main, R.id.mainNavHostFragment).currentDestination?.id
}
