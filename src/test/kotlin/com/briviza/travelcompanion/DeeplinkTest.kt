/*
 * Saves a trip with a timeline, starts MainActivity with that trip's deeplink, then starts the
 * PaxNavigationActivity intent it sent and checks that the timeline screen is shown.
 */
package com.briviza.travelcompanion

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.briviza.core.domain.entity.Trip
import com.briviza.travelcompanion.start.AppUnderRobolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** MainActivity started with the deeplink of a saved trip's timeline opens that trip's timeline screen. */
class DeeplinkTest : AppUnderRobolectric() {

    @Test
    fun deeplinkOpensTheTripsTimeline() {
        markOnboardingShown()
        val trip = saveWithTimeline(saveTrip(null))
        val main = startMain("app://timelines/${trip.timelineId}")

        // single with a predicate picks the one started intent aimed at PaxNavigationActivity,
        // even if other intents were started alongside it.
        val opened = startedBy(main).single { it.component?.className?.endsWith("PaxNavigationActivity") == true }
        // The trip travels as a Serializable extra and must equal the saved trip.
        assertEquals(trip, opened.getSerializableExtra("trip") as Trip)
        val timeline = startActivity(opened) as FragmentActivity
        settle(5000)
        assertFalse(timeline.isFinishing)
        val host = timeline.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        assertEquals(R.id.cardsTimeline, host.navController.currentDestination?.id)
    }
}
