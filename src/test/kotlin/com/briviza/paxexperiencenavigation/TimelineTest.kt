/*
 * Opens saved trips' timelines under Robolectric and checks how loading ends: the cards shown,
 * which card counts as displayed, the dialog for an unprocessable answer, and the cached copy when
 * the server cannot be reached. Trips come from saveTripWithTimeline or saveTrip and screens from
 * openTimeline. The tests then read the nav destination, the visible texts and the data source
 * held in Koin. The offline case points the base URL properties at an unreachable address and
 * restarts the app, and puts the old values back in finally.
 */
package com.briviza.paxexperiencenavigation

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.briviza.paxexperiencenavigation.data.PaxNavigationDataSource
import com.briviza.paxexperiencenavigation.ui.render.view.video.VideoPlayerView
import com.briviza.travelcompanion.start.AppUnderRobolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A saved trip's timeline loads behind the earth animation, then shows the server's cards. */
class TimelineTest : AppUnderRobolectric() {

    /**
     * Reads the nav host's current destination; the !! fails the test if no destination is set
     * yet.
     */
    private fun destination(pax: FragmentActivity) =
        (pax.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination!!.id

    /** The timeline opens on the first card; scrolling and back change the shown card (visibility events). */
    @Test
    fun theTimelineOpensOnItsCardsAndScrollingOrBackChangesTheShownCard() {
        markOnboardingShown()
        val pax = openTimeline(saveTripWithTimeline())
        assertEquals(R.id.cardsTimeline, destination(pax))
        // The loader view is GONE once the cards are shown.
        assertEquals(View.GONE, pax.findViewById<View>(R.id.timelineLoaderView).visibility)
        assertTrue(visibleTexts(pax).containsAll(listOf("Scheduled", "Trip to Vienna", "Share trip")))
        // The PaxNavigationDataSource the app uses, taken from Koin, holds the id of the card
        // currently displayed.
        val shown = GlobalContext.get().get<PaxNavigationDataSource>()
        assertEquals("welcome_ok640_en", shown.displayedCardId)

        // Scrolling to position 1 must change the displayed card from the welcome card to the
        // flight card.
        pax.findViewById<RecyclerView>(R.id.mainRecyclerView).smoothScrollToPosition(1)
        settle(3000)
        assertEquals("flight1_ok640_en", shown.displayedCardId)
        assertTrue(visibleTexts(pax).containsAll(listOf("PRG", "VIE", "Open the airport map", "Measure your bag")))
        screenshot(pax, "timeline-stack")

        // The first back press returns to the welcome card instead of leaving; only the second,
        // with the first card shown, finishes the activity.
        pax.onBackPressedDispatcher.onBackPressed()
        settle(3000)
        assertEquals("welcome_ok640_en", shown.displayedCardId)
        pax.onBackPressedDispatcher.onBackPressed()
        assertTrue(pax.isFinishing)

        // The same intent with a trip from saveTrip(null), which has no timeline, finishes the
        // activity at once.
        val noTimeline = startActivity(android.content.Intent(pax.intent).putExtra("trip", saveTrip(null)))
        assertTrue(noTimeline.isFinishing)
    }

    /** An unprocessable timeline shows its dialog over the loading screen; opened offline, the cached copy shows with a toast. */
    @Test
    fun anUnprocessableTimelineShowsItsDialogAndAnOfflineOpenShowsTheCachedTimeline() {
        markOnboardingShown()
        // Flight number 999 gets an unprocessable answer; openTimeline waits 8000 ms, and the
        // screen stays on paxSetup.
        val failing = openTimeline(saveTripWithTimeline(flightNumber = "999"), millis = 8000)
        assertEquals(R.id.paxSetup, destination(failing))
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(failing.getString(R.string.pax_setup_loading_state_unprocessable_dialog_message),
            dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        screenshot(failing, "timeline-unprocessable")
        // The dialog's negative button leaves, so the activity finishes.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(failing.isFinishing)

        // One online open stores the timeline, and the offline open below reads that copy.
        val trip = saveTripWithTimeline()
        openTimeline(trip)
        // The current values are kept first so that finally can restore them.
        val urls = listOf("listo.base.url", "assets.base.url").associateWith { System.getProperty(it) }
        try {
            // Port 9 on the loopback address gets no answer, and restartApp follows so the changed
            // properties hold for the new app.
            urls.keys.forEach { System.setProperty(it, "http://127.0.0.1:9/") }
            restartApp()
            markOnboardingShown()
            val cached = openTimeline(trip)
            assertEquals(R.id.cardsTimeline, destination(cached))
            // Using the cache is announced by a toast, and the cached cards are shown.
            assertEquals(cached.getString(R.string.pax_setup_loading_success_use_cache_response), ShadowToast.getTextOfLatestToast())
            assertTrue(visibleTexts(cached).contains("Trip to Vienna"))
        } finally {
            urls.forEach { (k, v) -> System.setProperty(k, v) }
        }
    }

    /** Every body type the server sends is rendered: texts, images, buttons, stacks, a scroll gallery, a video, the feedback stars. */
    @Test
    fun everyCardBodyTypeIsRendered() {
        markOnboardingShown()
        val pax = openTimeline(saveTripWithTimeline())
        val list = pax.findViewById<RecyclerView>(R.id.mainRecyclerView)
        // Each adapter position is scrolled to and given 1500 ms, and the views of every item are
        // gathered into one list.
        val rendered = (0 until list.adapter!!.itemCount).flatMap { position ->
            list.scrollToPosition(position)
            settle(1500)
            views(list.layoutManager!!.findViewByPosition(position)!!)
        }
        screenshot(pax, "timeline-feedback")
        assertTrue(rendered.any { it is ImageView && it.drawable != null })
        // A gallery counts as a HorizontalScrollView with at least two images among its views.
        assertTrue(rendered.any { it is HorizontalScrollView && views(it).count { v -> v is ImageView } >= 2 })
        assertTrue(rendered.any { it is VideoPlayerView })
        assertTrue(rendered.any { it is RatingBar })
        // A stack counts as a LinearLayout with three or more children.
        assertTrue(rendered.any { it is android.widget.LinearLayout && it.childCount >= 3 })
        // At least ten views with click listeners across all cards.
        assertTrue(rendered.count { it.hasOnClickListeners() } >= 10)
    }
}
