/*
 * Drives the route search through the app's real activities. openSearch goes from MainActivity's
 * Travel tab through a destination card and TravelDetailsActivity to AddTravelActivity, and each
 * test then starts the search and waits a long stretch of looper time for results. Results are
 * read straight from the TravelSearchResultsAdapter through routes, so each sort check compares
 * the adapter's order with the same values sorted. Browser and timeline launches are only recorded
 * intents, read with startedBy, and saved trips are checked through the ITripsDatabase in the
 * app's Koin graph.
 */
package com.briviza.travelcompanion.travel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.briviza.travelcompanion.ui.addtravel.AddTravelActivity
import com.briviza.travelcompanion.ui.addtravel.searchresults.TravelSearchResultsAdapter
import com.briviza.travelcompanion.ui.traveldetails.TravelDetailsActivity
import com.briviza.travelcompanion.domain.entity.TravelRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Searching a route from a destination's conditions: the search behind the globe animation, the sorted
 * results, a route's legs, the confirmation, booking in the browser, and the route turned into trips.
 */
class RouteBookingTest : AppUnderRobolectric() {

    /** Search, sort, book, then "add to my trips": two adults, round trip PRG–VIE. */
    @Test
    fun searchSortBookAndAddToMyTrips() {
        // main is kept so that the Trips list can be checked after the search activity finishes.
        val (main, search) = openSearch()
        // One click on plus; the checks below expect two adults ("2 seat(s)", adults=2), so the
        // counter starts at one.
        search.findViewById<View>(R.id.adultsCounter).findViewById<View>(R.id.counterPlus).performClick()
        settle()
        screenshot(search, "route-search")
        search.findViewById<View>(R.id.searchFlightsDoneButton).performClick()
        // The first two seconds let the loading screen be captured. The next 20000 ms run as 400
        // steps of 50 ms, each with a 20 ms real sleep (about 8 s of wall time), so the search can
        // come back.
        settle(2000)
        println("loading: " + visibleTexts(search))
        screenshot(search, "route-loading")
        settle(20000)
        println("results: " + visibleTexts(search))
        screenshot(search, "route-results")
        val results = search.findViewById<RecyclerView>(R.id.searchTravelsRecyclerView)
        // first() and getChildAt(0) below would fail on an empty list.
        assertTrue(routes(results).isNotEmpty())
        search.findViewById<View>(R.id.sortByPriceButton).performClick()
        settle()
        assertSorted(routes(results).map { it.basePrice.amount })
        search.findViewById<View>(R.id.sortByStopsButton).performClick()
        settle()
        // Stops are counted as flights across all legs, so a round trip with direct flights both
        // ways counts 2.
        assertSorted(routes(results).map { r -> r.legs.sumOf { it.flights.size } })
        search.findViewById<View>(R.id.sortByDurationButton).performClick()
        settle()
        assertSorted(routes(results).map { it.travelTime })

        // Taken before the click; routes copies the items, so this route stays fixed whatever the
        // list does later.
        val route = routes(results).first()
        results.getChildAt(0).performClick()
        settle()
        println("legs: " + visibleTexts(search))
        search.findViewById<View>(R.id.chooseButton).performClick()
        settle(2000)
        val confirm = visibleTexts(search)
        println("confirm: $confirm")
        screenshot(search, "route-confirm")
        assertTrue(confirm.contains("2 seat(s)"))

        // The button is clicked twice, yet single() below requires exactly one recorded intent.
        search.findViewById<View>(R.id.bookTravelButton).performClick()
        settle()
        search.findViewById<View>(R.id.bookTravelButton).performClick()
        settle()
        val browser = startedBy(search).single()
        println("browser: $browser")
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The flights parameter joins airline code and number of every flight in every leg,
        // comma-separated, for example "OK640,OS704".
        assertEquals("2", browser.data!!.getQueryParameter("adults"))
        assertEquals(route.legs.flatMap { it.flights }.joinToString(",") { it.airline.code + it.number },
            browser.data!!.getQueryParameter("flights"))

        // The positive button of the latest dialog must save the route as trips; the check expects
        // two, and the main screen then counts "2 upcoming trips".
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(3000)
        assertTrue(search.isFinishing)
        val trips = GlobalContext.get().get<ITripsDatabase>().readAll()
        println("trips: $trips")
        assertEquals(2, trips.size)
        println("main: " + visibleTexts(main))
        assertTrue(visibleTexts(main).contains("2 upcoming trips"))
        screenshot(main, "route-trips")
    }

    /** The stops of a route with a connection, then "discover timeline": the route's trips are saved and the first one's timeline opens. */
    @Test
    fun discoverTimelineOpensTheNewTrip() {
        val (_, search) = openSearch()
        search.findViewById<View>(R.id.searchFlightsDoneButton).performClick()
        // 22000 ms is 440 settle steps.
        settle(22000)
        val results = search.findViewById<RecyclerView>(R.id.searchTravelsRecyclerView)
        search.findViewById<View>(R.id.sortByStopsButton).performClick()
        settle()
        // After the ascending stops sort, the last route has the most flights; its first leg with
        // more than one flight has its connection at the first flight's destination.
        val last = routes(results).lastIndex
        val connection = routes(results)[last].legs.first { it.flights.size > 1 }.flights.first().destination.code
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled into view first.
        results.scrollToPosition(last)
        settle()
        results.findViewHolderForAdapterPosition(last)!!.itemView.performClick()
        settle()
        assertTrue(visibleTexts(search).contains("1 stop(s) $connection"))
        search.findViewById<View>(R.id.chooseButton).performClick()
        settle(2000)
        search.findViewById<View>(R.id.discoverTimelineButton).performClick()
        settle(3000)
        // Exactly one activity is started, compared by its fully qualified class name, and two
        // trips must already be saved.
        val timeline = startedBy(search).single()
        println("timeline: $timeline ${timeline.extras}")
        assertEquals("com.briviza.paxexperiencenavigation.ui.PaxNavigationActivity", timeline.component!!.className)
        assertEquals(2, GlobalContext.get().get<ITripsDatabase>().readAll().size)
    }

    /** A search that finds no route (13 travellers in premium economy from Prague) shows the code's message. */
    @Test
    fun noRoutesShowsTheMessage() {
        val (_, search) = openSearch()
        // Eight more adults and four children on top of the starting adult make the 13 travellers.
        repeat(8) { search.findViewById<View>(R.id.adultsCounter).findViewById<View>(R.id.counterPlus).performClick() }
        repeat(4) { search.findViewById<View>(R.id.childrenCounter).findViewById<View>(R.id.counterPlus).performClick() }
        search.findViewById<View>(R.id.searchFlightsClassPremiumText).performClick()
        settle()
        search.findViewById<View>(R.id.searchFlightsDoneButton).performClick()
        settle(22000)
        assertEquals(search.getString(R.string.bookingDetailsPicker_alert_cantFindFlights), ShadowToast.getTextOfLatestToast())
        println("no routes: " + visibleTexts(search))
        // The search button is still shown, so the screen stays on the search form.
        assertTrue(search.findViewById<View>(R.id.searchFlightsDoneButton).isShown)
    }

    /** From the start near Prague: the destination Vienna typed on the Travel tab, its conditions, "search flights". */
    private fun openSearch(): Pair<Activity, Activity> {
        // Both are stored before startMain so they are in place when MainActivity starts.
        markOnboardingShown()
        setLocation(50.1, 14.26)
        val main = startMain().also { settle(3000) }
        main.findViewById<View>(R.id.destinationEditText).performClick()
        settle()
        main.findViewById<EditText>(R.id.destinationEditText).setText("Vienna")
        settle(2000)
        main.findViewById<RecyclerView>(R.id.airportsRecyclerView).getChildAt(0).performClick()
        settle(2000)
        main.findViewById<RecyclerView>(R.id.travelDestinationsRecyclerView).getChildAt(0)
            .findViewById<View>(R.id.seeTravelConditions).performClick()
        settle()
        // startedBy drains the recorded intents; the predicate picks the details screen among
        // them.
        val details = startActivity(startedBy(main).single { it.component?.className == TravelDetailsActivity::class.java.name })
        details.findViewById<View>(R.id.searchFlightButton).performClick()
        settle()
        val search = startActivity(startedBy(details).single { it.component?.className == AddTravelActivity::class.java.name })
        settle(2000)
        println("search: " + visibleTexts(search))
        return main to search
    }

    /**
     * toList copies the adapter's items, so a list taken before a sort does not change with it.
     */
    private fun routes(results: RecyclerView): List<TravelRoute> = (results.adapter as TravelSearchResultsAdapter).items.toList()

    /**
     * Passes only when values are already in ascending order; an empty or one-element list always
     * passes.
     */
    private fun <T : Comparable<T>> assertSorted(values: List<T>) = assertEquals(values.sorted(), values)
}
