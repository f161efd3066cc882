/*
 * Opens the PRG map (VIE for the no-route case) as the app does and drives the venue map through
 * its views and VenueMapPage. VenueMapPage reports the map's state: pins, circles, camera centre,
 * user position, heading and shown segment. Nearly every wait goes through until, which polls a
 * condition and, if it never holds, prints the screen and the pages' unanswered calls and saves a
 * screenshot before failing. directions leads from a place's sheet to a route, and tap clicks the
 * nearest clickable ancestor of a visible text. The SDK is closed after each test.
 */
package com.briviza.travelcompanion.venuemap

import android.app.Activity
import android.app.DialogFragment
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briviza.stubs.venuemap.VenueMapPage
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.dorvomex.sdk.R
import com.dorvomex.sdk.configuration.DorvoMex
import com.dorvomex.sdk.ibeacon.BeaconScannerJobService
import com.dorvomex.sdk.maps.model.VenueInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The venue map's guidance and the host's calls, on the map the app opens (IndoorNavigationActivity for PRG):
 * directions with their summary, step-by-step moves, security lanes, a meeting-room booking against the stand-in
 * server, positioning from a beacon advertisement with the my-location button and compass (also once positioning is
 * turned off and on again), no food ordering without its SDK, and the example host's flights, check-in, overlays and
 * venue list.
 */
class VenueMapGuidanceTest : AppUnderRobolectric() {

    /**
     * Set by open() or by a direct openMapAsTheAppDoes call; view, tap and until all read it, so a
     * test must open a map first.
     */
    private lateinit var activity: Activity
    /**
     * A getter, so each use fetches the current map page rather than one captured earlier.
     */
    private val page get() = VenueMapPage.mapPage()

    /** Ends the SDK as a process end would: its WebView pool is static. */
    @After
    fun closeSdk() = DorvoMex.close()

    private fun open() {
        activity = openMapAsTheAppDoes("PRG")
    }

    private fun until(what: String, condition: () -> Boolean) {
        // Up to 40 checks with 250 ms settles in between, about 10 s in all. repeat is inline, so
        // the return leaves until as soon as the condition holds.
        repeat(40) { if (condition()) return; settle(250) }
        println("Screen: " + visibleTexts(activity) + " unanswered: " + VenueMapPage.pages().flatMap { it.unanswered() })
        screenshot(activity, "venuemap-failed-$what")
        throw AssertionError("Not reached: $what")
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** Taps the shown text [text] as a user would: the nearest clickable view that holds it. */
    private fun tap(text: String, root: View = activity.window.decorView) {
        fun find(view: View): View? {
            // Views that are hidden, or wholly clipped so they have no visible rectangle, are
            // skipped, so off-screen copies of a text don't match.
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return null
            if (view is TextView && view.text.toString() == text) return view
            // Children are searched from last to first, so when two views show the same text, the
            // one drawn on top wins.
            if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) find(view.getChildAt(i))?.let { return it }
            return null
        }
        var target = find(root) ?: throw AssertionError("No shown \"$text\" in " + visibleTexts(activity))
        // Walks up from the text to the first clickable ancestor, the way a touch on it would be
        // handled.
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        settle(500)
    }

    /** From a place's sheet: "Directions", then the origin typed and picked from the results. */
    private fun directions(destinationPoiId: String, origin: String, originRow: String) {
        // Selecting the place opens its sheet, which needs a moment before its directions button
        // exists.
        page.clickPoi(destinationPoiId)
        settle(1000)
        view<View>(R.id.poiGetDirectionsButton).performClick()
        settle(500)
        // Setting the text starts the origin search; the wanted result row is awaited by its shown
        // text.
        view<TextView>(R.id.originTextView).text = origin
        until("origin results") { visibleTexts(activity).contains(originRow) }
        tap(originRow)
        // Get directions is pressed only when it is visible, so the helper works whether or not
        // the screen shows it once the origin is picked.
        if (view<View>(R.id.getDirectionsButton).visibility == View.VISIBLE) view<View>(R.id.getDirectionsButton).performClick()
    }

    private fun summarySteps(): RecyclerView = view(R.id.navigationDirectionsSummaryListRecyclerView)

    @Test
    fun directionsBetweenTwoPlacesShowStepsAndMinutes() {
        open()
        directions("prg-110", "Gate B1", "Terminal 1 - B1")
        // The summary counts as ready once its adapter holds more than two steps; a missing
        // adapter counts as 0.
        until("summary") { (summarySteps().adapter?.itemCount ?: 0) > 2 }
        tap("Steps")
        screenshot(activity, "venuemap-directions-summary")
        val direct = visibleTexts(activity)
        // The direct route gives a duration in minutes and goes by stairs; switching to Accessible
        // must bring an elevator in.
        assertTrue(direct.any { it.contains("min") })

        assertTrue(direct.any { it.contains("Stairs") })

        tap("Accessible")
        until("accessible summary") { visibleTexts(activity).any { it.contains("Elevator") } }
    }

    @Test
    fun aPlaceWithNoRouteToItShowsTheNoRouteDialogThenTheInputAgain() {
        activity = openMapAsTheAppDoes("VIE")
        directions("vie-117", "Gate D21", "Terminal 3 - D21")
        // Looked up again on every poll, because the fragment only appears once routing has
        // failed.
        val dialog = { activity.fragmentManager.findFragmentByTag("noRouteFoundDialogFragmentTag") as DialogFragment? }
        until("no-route dialog") { dialog()?.dialog?.isShowing == true }
        // The dialog's button must dismiss it and bring back the origin input.
        dialog()!!.dialog!!.findViewById<View>(R.id.ll_navigation_no_route_found_button).performClick()
        until("the input again") { view<View>(R.id.originTextView).isShown }
    }

    @Test
    fun stepByStepMovesThroughTheSegmentsAndTheCamera() {
        open()
        directions("prg-110", "Gate B1", "Terminal 1 - B1")
        until("summary") { (summarySteps().adapter?.itemCount ?: 0) > 2 }
        view<View>(R.id.navigationGoButtonBackground).performClick()
        until("first step") { visibleTexts(activity).containsAll(listOf("Start", "Next")) }
        // Starting step-by-step shows the first segment, index 0.
        assertEquals(0, page.shownSegmentIndex())

        view<View>(R.id.navigationNextButtonBackground).performClick()
        // The camera moves to the segment's end, the stairs, once the animation's throttle lets it through.
        until("camera at the stairs") { Thread.sleep(50); page.centerPosition()!!.getAsJsonObject("latLng").get("lng").asDouble == 14.2661 }
        screenshot(activity, "venuemap-step-by-step")
        assertTrue(visibleTexts(activity).contains("Walk to Stairs T1"))

        // Previous goes back from the second segment to Start.
        view<View>(R.id.navigationPrevButtonBackground).performClick()
        settle(500)
        assertTrue(visibleTexts(activity).contains("Start"))
    }

    @Test
    fun theChosenSecurityLaneIsKeptAndRoutesThroughIt() {
        open()
        directions("prg-108", "Check-in Terminal 1", "Terminal 1")
        until("lane selection") { view<View>(R.id.navigationSecurityLaneSelection).isShown }
        screenshot(activity, "venuemap-security-lanes")
        tap("Fast Track")
        // After Fast Track and then General are tapped, the assertions below require both the
        // route and the stored choice to name Fast Track only.
        tap("General")
        view<View>(R.id.securityLaneSelectionNextButton).performClick()
        until("summary") { (summarySteps().adapter?.itemCount ?: 0) > 2 }
        tap("Steps")
        assertTrue(visibleTexts(activity).contains("Fast Track Terminal 1"))
        val kept = RuntimeEnvironment.getApplication().getSharedPreferences(
            RuntimeEnvironment.getApplication().getString(R.string.ll_shared_preferences_file_name, "1"), 0).all
        assertTrue(kept.values.any { it.toString().contains("fasttrack") && !it.toString().contains("general") })
    }

    @Test
    fun aMeetingRoomShowsFreeSlotsAndBooksOneOnTheServer() {
        open()
        // The check-in handler and meeting credentials are supplied before the place is opened, so
        // the reserve action is offered.
        VenueMapHost.supplyCheckinAndMeetingCredentials()
        page.clickPoi("prg-206")
        settle(1000)
        // The button is found through its string resource rather than fixed text.
        tap(activity.getString(R.string.ll_poi_reserve))
        until("free slots") { view<View>(R.id.meetingReservationInputLayout).isShown }
        screenshot(activity, "venuemap-meeting-slots")
        view<TextView>(R.id.meetingReservationMeetingTitleEditText).text = "Trip planning"
        view<TextView>(R.id.meetingReservationMeetingParticipantsEditText).text = "ana@example.com"
        view<View>(R.id.meetingReservationSubmitButtonLayout).performClick()
        settle(500)
        // Booking takes two presses, submit and then confirm; success shows in the latest dialog
        // Robolectric has recorded.
        view<View>(R.id.meetingReservationConfirmButtonLayout).performClick()
        val dialog = { org.robolectric.shadows.ShadowDialog.getLatestDialog() }
        until("booked") { dialog()?.findViewById<View>(R.id.meetingReservationSuccessAlertTextView)?.isShown == true }
    }

    @Test
    fun aBeaconAdvertisementPlacesTheUserAndMyLocationFollowsThem() {
        open()
        val jobs = activity.getSystemService(android.app.job.JobScheduler::class.java).allPendingJobs
        // Opening the map must leave exactly one pending job, the SDK's beacon scanner; single
        // throws on any other count.
        assertEquals(BeaconScannerJobService::class.java.name, jobs.single().service.className)
        advertiseBeacon()
        until("user placed") { Thread.sleep(100); page.userPosition() != null }
        // The advertised beacon places the user on floor prg-t1-1.
        assertEquals("prg-t1-1", page.userPosition()!!.get("floorId").asString)

        until("my-location button") { view<View>(R.id.mapIconMyLocationButtonIcon).isShown }
        view<View>(R.id.mapIconMyLocationButtonIcon).performClick()
        settle(500)
        // My location centres the camera on the user's exact latLng and turns follow mode on.
        assertEquals(page.userPosition()!!.getAsJsonObject("latLng"), page.centerPosition()!!.getAsJsonObject("latLng"))
        assertTrue(page.followMe())

        // A 90-degree heading makes the compass show; pressing it must turn the map back to a
        // heading of exactly 0.
        VenueMapHost.mapView(activity).setHeading(90.0)
        until("compass") { view<View>(R.id.mapIconCompassButton).isShown }
        view<View>(R.id.mapIconCompassButton).performClick()
        settle(500)
        assertEquals(0.0, page.heading()!!, 0.0)
    }

    @Test
    fun positioningTurnedOffAndOnAgainPlacesTheUserFromABeacon() {
        open()
        VenueMapHost.mapView(activity).setPositioningEnabled(false)
        // Positioning is switched off and straight back on before any beacon is heard, then the
        // beacon must still place the user.
        VenueMapHost.mapView(activity).setPositioningEnabled(true)
        advertiseBeacon()
        until("user placed") { Thread.sleep(100); page.userPosition() != null }
    }

    @Test
    fun withoutAnOrderingSdkAPlaceOffersNoFoodOrdering() {
        open()
        page.clickPoi("prg-101")
        settle(1000)
        assertTrue(visibleTexts(activity).contains("Café Terminal 1"))
        // The order-food action is looked up by its resource string, and no pin may be placed for
        // the café.
        assertTrue(activity.getString(R.string.ll_poi_grab_order_food_for_poi) !in visibleTexts(activity))
        assertTrue(page.markers().isEmpty())
    }

    @Test
    fun theHostsFlightsPinTheirGatesAndShowTheirTimes() {
        open()
        VenueMapHost.setTwoFlights(VenueMapHost.mapView(activity))
        // setTwoFlights gives two flights, one pin each.
        until("gate pins") { page.markers().size == 2 }
        // The first marker key is expected to be OK640's pin, since its sheet must show "640".
        page.clickMarker(page.markers().keys.first())
        until("flight sheet") { view<View>(R.id.ll_flight_view).isShown }
        settle(500)
        screenshot(activity, "venuemap-flight-status")
        assertTrue(visibleTexts(activity).any { it.contains("640") })

        // Directions from the sheet lead to the gate it shows, OK640's B1.
        view<View>(R.id.ll_flight_button_directions).performClick()
        settle(500)
        // startsWith allows more text after the gate name in the destination field.
        assertTrue(view<TextView>(R.id.destinationTextView).text.startsWith("Gate B1"))
    }

    @Test
    fun theHostsCheckinHandlerChecksInAtTheLounge() {
        open()
        VenueMapHost.supplyCheckinAndMeetingCredentials()
        page.clickPoi("prg-110")
        settle(1000)
        tap(activity.getString(R.string.ll_common_mobile_entry))
        val fragment = { activity.fragmentManager.findFragmentByTag("checkin") as DialogFragment? }
        until("check-in screen") { fragment()?.dialog?.isShowing == true }
        fragment()!!.dialog!!.findViewById<View>(R.id.checkInButton).performClick()
        settle(1000)
        // The confirmation is the most recently added dialog fragment, shown after the check-in
        // button is pressed.
        val confirmation = activity.fragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val code = confirmation.dialog!!.findViewById<TextView>(R.id.codeText).text.toString()
        // LoungeCheckin returns "$checkinId-$guestCount", so this code means checkinId
        // "prg-business-lounge" with a guest count of 0.
        assertEquals("prg-business-lounge-0", code)
    }

    @Test
    fun theHostsOverlaysReachTheMap() {
        open()
        VenueMapHost.addOverlays(VenueMapHost.mapView(activity))
        settle(500)
        // addOverlays adds one marker, one circle and one polyline; no flights are set here, so no
        // gate pins add to the marker count.
        assertEquals(listOf(1, 1, 1), listOf(page.markers().size, page.circles().size, page.polylines().size))
    }

    @Test
    fun theHostListsTheVenues() {
        open()
        var venues: List<VenueInfo>? = null
        // The listener fills venues asynchronously, so until polls for it. A null array becomes an
        // empty list, which fails the comparison instead of hanging.
        VenueMapHost.listVenues { venues = it }
        until("venue list") { venues != null }
        assertEquals(listOf("PRG", "VIE"), venues!!.map { it.airportCode })
    }
}
