/*
 * Drives the main screen under Robolectric to check the trips list. Each test marks onboarding as
 * shown and saves its trips, most of them with a timeline, before startMain. It then reads the
 * screen through visibleTexts and acts on list rows. A row is any attached RecyclerView child that
 * holds a tripView, so section headers are never counted as rows. Swipes are built from raw
 * MotionEvents that share one down time, and the tap on the revealed underlay is a separate
 * gesture. Opened timelines are read back from the intents the main activity started.
 */
package com.briviza.travelcompanion.trips

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.domain.entity.Trip
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.briviza.travelcompanion.ui.views.TripView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.text.SimpleDateFormat
import java.util.Locale

/** The Trips tab lists saved trips by section, opens a trip's timeline, deletes a trip, opens its summary. */
class TripsTabTest : AppUnderRobolectric() {

    @Test
    fun savedTripsShowInTheirSectionsAndAProcessingTimelineTurnsReady() {
        markOnboardingShown()
        // As these tests use it, the second argument picks the trip's day relative to today: 0
        // lands under current, 3 under upcoming and -10 under past.
        val current = saveWithTimeline(saveTrip(null, 0))
        val upcoming = saveWithTimeline(saveTrip(null, 3))
        saveWithTimeline(saveTrip(null, -10))
        val main = startMain()

        val texts = visibleTexts(main)
        // The header line counts only current and upcoming trips, so the trip at -10 days adds
        // nothing to "1 current trip · 1 upcoming trip".
        assertTrue(texts.containsAll(listOf("1 current trip · 1 upcoming trip", "1 current trip", "1 upcoming trip", day(current), day(upcoming))))
        // The current trip's date must come before the upcoming section's header, so the current
        // section is laid out first.
        assertTrue(texts.indexOf(day(current)) < texts.indexOf("1 upcoming trip"))
        assertEquals(2, texts.count { it == "Preparing timeline…" })
        // Both timelines start as processing; after six seconds of settling, both rows must offer
        // "Open timeline" instead.
        settle(6000)
        assertEquals(2, visibleTexts(main).count { it == "Open timeline" })
        // The past section is checked only after scrolling to adapter position 5, since it may sit
        // below the visible rows.
        main.findViewById<RecyclerView>(R.id.tripsRecyclerView).scrollToPosition(5)
        settle()
        assertTrue(visibleTexts(main).contains("Past trips"))
    }

    @Test
    fun aTripUnderwayIsCurrentBetweenItsOutboundAndReturnFlights() {
        markOnboardingShown()
        val outbound = saveTrip(null, -3)
        // The return trip is saved only to borrow its flights; its own record is deleted so that
        // just the combined trip is listed.
        val back = saveTrip(null, 3).also { GlobalContext.get().get<ITripsDatabase>().deleteByTripId(it.tripId) }
        // The merged trip left 3 days ago and returns in 3, so today falls between its flights and
        // it counts as current; day(outbound) still shows the first flight's date.
        saveWithTimeline(outbound.copy(flights = outbound.flights + back.flights))
        val main = startMain()

        assertTrue(visibleTexts(main).containsAll(listOf("1 current trip", day(outbound))))
    }

    @Test
    fun tappingATripOpensItsTimelineCreatingItFirstWhenMissing() {
        markOnboardingShown()
        val ready = saveWithTimeline(saveTrip(null, 0))
        val withoutTimeline = saveTrip(null, 3)
        val main = startMain()
        // Waits long enough for the saved timeline to turn ready before rows are tapped.
        settle(6000)

        // Row 0 is the day-0 trip and row 1 the day-3 trip, following the section order checked in
        // the first test.
        rows(main)[0].findViewById<TripView>(R.id.tripView).performClick()
        settle()
        // A trip that already has a timeline is handed over unchanged in the intent's "trip"
        // extra.
        assertEquals(ready, openedTrip(main))

        rows(main)[1].findViewById<TripView>(R.id.tripView).performClick()
        settle(2000)
        val created = openedTrip(main)
        // A trip without a timeline gets one before opening: same tripId, a non-null timelineId,
        // and the stored record already equals what was opened.
        assertEquals(withoutTimeline.tripId, created.tripId)
        assertNotNull(created.timelineId)
        assertEquals(created, GlobalContext.get().get<ITripsDatabase>().read(created.tripId))
    }

    @Test
    fun swipeDeleteDeletesTheTimelineAndTheTripStaysGoneAfterARestart() {
        markOnboardingShown()
        val deleted = saveWithTimeline(saveTrip(null, 0))
        val kept = saveWithTimeline(saveTrip(null, 3))
        val main = startMain()
        settle(6000)

        // 80 px from the right edge is where this test expects the delete button on the revealed
        // underlay; 290 px opens details in the last test.
        tapSwipeButton(main, rows(main)[0], fromRight = 80f)
        assertFalse(visibleTexts(main).contains(day(deleted)))
        // Reads the trips from the server after the swipe; only the kept trip's timeline id may
        // remain, so the deletion also reached the server.
        val onServer = GlobalContext.get().get<TravelRepository>().updateTripsWithCid().blockingFirst().map { it.id }
        assertEquals(listOf(kept.timelineId), onServer)

        // A fresh start must rebuild the list from storage without the deleted trip.
        restartApp()
        val texts = visibleTexts(startMain())
        assertTrue(texts.contains(day(kept)) && !texts.contains(day(deleted)))
    }

    @Test
    fun swipeDetailsOpensTheTripSummaryForEditing() {
        markOnboardingShown()
        saveWithTimeline(saveTrip(null, 3))
        val main = startMain()
        settle(6000)

        tapSwipeButton(main, rows(main)[0], fromRight = 290f)
        // The summary opens prefilled from the saved trip's flight, with its airports and time
        // shown for editing.
        assertTrue(visibleTexts(main).containsAll(listOf("Trip summary", "PRG", "VIE", "07:00", "Save trip")))
    }

    /**
     * Formats the first flight's departure in the default locale as, for example, "Mar 07", to
     * match the date text on a row.
     */
    private fun day(trip: Trip) = SimpleDateFormat("MMM dd", Locale.getDefault()).format(trip.flights[0].departureDate)

    /**
     * Exactly one started intent must target a class ending in PaxNavigationActivity; single
     * throws on none or several. Its "trip" extra is cast back to Trip.
     */
    private fun openedTrip(main: Activity) =
        startedBy(main).single { it.component?.className?.endsWith("PaxNavigationActivity") == true }.getSerializableExtra("trip") as Trip

    private fun rows(main: Activity): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.tripsRecyclerView)
        // Only attached children are returned, so indices refer to rows on screen and shift as the
        // list scrolls.
        return (0 until list.childCount).map(list::getChildAt).filter { it.findViewById<View>(R.id.tripView) != null }
    }

    /** Swipes [row] to the left as a finger would (drawing the frames), then taps the underlay [fromRight] px from its right edge. */
    private fun tapSwipeButton(main: Activity, row: View, fromRight: Float) {
        // Window coordinates are used because the events are dispatched to the activity, which
        // routes them from its window.
        val at = IntArray(2).also(row::getLocationInWindow)
        val y = at[1] + row.height / 2f
        // The swipe runs from 90% to 5% of the row width. On a 1000 px row it goes from 900 to 50,
        // so each of the 10 moves covers 85 px.
        val from = at[0] + row.width * 0.9f
        val to = at[0] + row.width * 0.05f
        // Every event in the swipe shares this down time; the moves are stamped at +10 to +100 ms
        // and the up at +110 ms.
        val down = SystemClock.uptimeMillis()
        touch(main, MotionEvent.ACTION_DOWN, from, y, down, 0)
        for (i in 1..10) {
            touch(main, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, down, i * 10L)
            screenshot(main, "trips-swipe")
        }
        touch(main, MotionEvent.ACTION_UP, to, y, down, 110)
        settle()
        screenshot(main, "trips-swipe")
        // The tap is a new gesture with its own down time, pressed for 50 ms at the row's right
        // edge minus fromRight.
        val tapDown = SystemClock.uptimeMillis()
        touch(main, MotionEvent.ACTION_DOWN, at[0] + row.width - fromRight, y, tapDown, 0)
        touch(main, MotionEvent.ACTION_UP, at[0] + row.width - fromRight, y, tapDown, 50)
        settle(2000)
    }

    private fun touch(main: Activity, action: Int, x: Float, y: Float, down: Long, after: Long) {
        val event = MotionEvent.obtain(down, down + after, action, x, y, 0)
        main.dispatchTouchEvent(event)
        // The event is returned to the pool once dispatched, so it must not be used afterwards.
        event.recycle()
    }
}
