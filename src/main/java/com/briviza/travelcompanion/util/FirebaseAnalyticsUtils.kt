/*
 * Sends the app's analytics events and user properties to Firebase Analytics: screen views, trip
 * timeline creation and opening, onboarding and travel button taps, flight searches and bookings.
 * Screen views pass through a fixed table that maps each ScreenTag to a screen name, class name,
 * page type and content category; the public logScreenShowed looks up that entry and hands its
 * fields to a private overload that builds the "screenView" event. Timeline events turn airline,
 * airport and flight number lists into single string parameters with the core analytics helpers,
 * and add a day count measured from the moment of the call. The object keeps no mutable state:
 * each method reads Firebase.analytics directly, and the calls can happen in any order.
 */
package com.briviza.travelcompanion.util

import com.briviza.core.domain.entity.Airline
import com.briviza.core.domain.entity.Airport
import com.briviza.core.utils.Utils
import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.ui.addflight.AddFlightModeChoiceFragment
import com.briviza.travelcompanion.ui.addflight.bynumber.AddFlightByNumberFragment
import com.briviza.travelcompanion.ui.addflight.byscan.AddFlightByScanFragment
import com.briviza.travelcompanion.ui.addflight.bysearch.AddFlightBySearchFragment
import com.briviza.travelcompanion.ui.addtravel.confirm.TravelConfirmFragment
import com.briviza.travelcompanion.ui.addtravel.search.TravelSearchFragment
import com.briviza.travelcompanion.ui.addtravel.searchloading.TravelSearchLoadingFragment
import com.briviza.travelcompanion.ui.addtravel.searchresults.TravelSearchResultsFragment
import com.briviza.travelcompanion.ui.addtravel.traveldetails.TravelDetailsFragment
import com.briviza.travelcompanion.ui.summary.SummaryFragment
import com.briviza.travelcompanion.ui.travel.TravelTabFragment
import com.briviza.travelcompanion.ui.traveldetails.TravelDetailsActivity
import com.briviza.travelcompanion.ui.trips.TripsTabFragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.briviza.core.utils.FirebaseAnalyticsUtils as CoreAnalyticsUtils

/**
 * Stateless singleton, so callers use its methods directly without creating or injecting an
 * instance.
 */
object FirebaseAnalyticsUtils {

    /**
     * Keys that callers pass to logScreenShowed. Each of the 14 constants has an entry in
     * SCREEN_TAG_TO_META_MAPPING. A new constant added without a matching entry would log nothing
     * and raise no error.
     */
    enum class ScreenTag {
        TRIP_DETAILS,
        TRIP_SUMMARY,
        ADD_FLIGHT,
        ADD_FLIGHT_BY_SEARCH,
        ADD_FLIGHT_BY_NUMBER,
        ADD_FLIGHT_BY_SCANNING,
        TRIP_LIST,
        TRAVEL_TAB,
        TRAVEL_DESTINATION_DETAILS,
        TRAVEL_SEARCH,
        TRAVEL_LOADER,
        TRAVEL_SEARCH_RESULTS,
        TRAVEL_TRIP_DETAILS,
        TRAVEL_CONFIRM,
    }

    /**
     * screenClass is nullable because KClass.simpleName returns null for anonymous or local
     * classes. The logger then sends an empty string instead.
     */
    private class ScreenMeta(
        val screenName: String,
        val screenClass: String?,
        val pageType: String,
        val contentCategory: String
    )

    /**
     * Screen names are not unique. TRIP_DETAILS and TRAVEL_TRIP_DETAILS both send "trip_details",
     * and TRIP_SUMMARY and TRAVEL_CONFIRM both send "trip_recap", so only screen_class tells them
     * apart. TRIP_DETAILS and TRIP_SUMMARY share SummaryFragment and differ only by screen name.
     * If a key were listed twice, mapOf would keep the later pair.
     */
    private val SCREEN_TAG_TO_META_MAPPING = mapOf(
        Pair(ScreenTag.TRIP_DETAILS, ScreenMeta(
            screenName = "trip_details",
            screenClass = SummaryFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "funnel",
        )),
        Pair(ScreenTag.TRIP_SUMMARY, ScreenMeta(
            screenName = "trip_recap",
            screenClass = SummaryFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "funnel"
        )),
        Pair(ScreenTag.ADD_FLIGHT, ScreenMeta(
            screenName = "add_methods",
            screenClass = AddFlightModeChoiceFragment::class.simpleName,
            pageType = "trips_list",
            contentCategory = "add_trip",
        )),
        Pair(ScreenTag.ADD_FLIGHT_BY_SEARCH, ScreenMeta(
            screenName = "add_by_ori_dest",
            screenClass = AddFlightBySearchFragment::class.simpleName,
            pageType = "trips_list",
            contentCategory = "add_trip"
        )),
        Pair(ScreenTag.ADD_FLIGHT_BY_NUMBER, ScreenMeta(
            screenName = "add_by_flight_number",
            screenClass = AddFlightByNumberFragment::class.simpleName,
            pageType = "trips_list",
            contentCategory = "add_trip",
        )),
        Pair(ScreenTag.ADD_FLIGHT_BY_SCANNING, ScreenMeta(
            screenName = "add_by_scanning",
            screenClass = AddFlightByScanFragment::class.simpleName,
            pageType = "trips_list",
            contentCategory = "add_trip",
        )),
        Pair(ScreenTag.TRIP_LIST, ScreenMeta(
            screenName = "trips_list",
            screenClass = TripsTabFragment::class.simpleName,
            pageType = "trips_list",
            contentCategory = "your_trips",
        )),
        Pair(ScreenTag.TRAVEL_TAB, ScreenMeta(
            screenName = "discover",
            screenClass = TravelTabFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "discover",
        )),
        Pair(ScreenTag.TRAVEL_DESTINATION_DETAILS, ScreenMeta(
            screenName = "destination_details",
            screenClass = TravelDetailsActivity::class.simpleName,
            pageType = "travel",
            contentCategory = "details",
        )),
        Pair(ScreenTag.TRAVEL_SEARCH, ScreenMeta(
            screenName = "search",
            screenClass = TravelSearchFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "funnel",
        )),
        Pair(ScreenTag.TRAVEL_LOADER, ScreenMeta(
            screenName = "loader",
            screenClass = TravelSearchLoadingFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "funnel",
        )),
        Pair(ScreenTag. TRAVEL_SEARCH_RESULTS, ScreenMeta(
            screenName = "search_results",
            screenClass = TravelSearchResultsFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "funnel",
        )),
        Pair(ScreenTag.TRAVEL_TRIP_DETAILS, ScreenMeta(
            screenName = "trip_details",
            screenClass = TravelDetailsFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "funnel",
        )),
        Pair(ScreenTag.TRAVEL_CONFIRM, ScreenMeta(
            screenName = "trip_recap",
            screenClass = TravelConfirmFragment::class.simpleName,
            pageType = "travel",
            contentCategory = "funnel",
        )),
    )

    /**
     * User Property
     */

    fun setUserParams() {
        // All values are fixed literals except device_language. Calling this again simply
        // overwrites the same four properties. app_version is a constant label, not the build's
        // version string.
        Firebase.analytics.setUserProperty("login_status", "no")
        Firebase.analytics.setUserProperty("user_language", "en")
        // Locale.getDefault().language is the language code of the device's current default
        // locale, so it reflects the setting at call time, not at install time.
        Firebase.analytics.setUserProperty("device_language", Locale.getDefault().language)
        Firebase.analytics.setUserProperty("app_version", "standard")
    }

    /**
     * Screens
     */

    fun logScreenShowed(screenTag: ScreenTag) {
        // A tag missing from the table yields null, and run is skipped. Inside run, screenClass,
        // screenName, pageType and contentCategory resolve to the found ScreenMeta's properties.
        SCREEN_TAG_TO_META_MAPPING[screenTag]?.run {
            logScreenShowed(screenClass, screenName, pageType, contentCategory)
        }
    }

    /**
     * The only caller here is the public ScreenTag overload. It keeps the event's parameter keys
     * in one place.
     */
    private fun logScreenShowed(
        className: String?,
        screenName: String,
        pageType: String,
        contentCategory: String
    ) {
        Firebase.analytics.logEvent("screenView") {
            param("screen_name", screenName)
            // A null class name becomes "", so the screen_class parameter is always present.
            param("screen_class", className ?: "")
            param("page_type", pageType)
            param("content_category_1", contentCategory)
        }
    }

    /**
     * My Trips
     */

    fun logTimelineCreated(
        origin: String,
        destination: String,
        departureAirport: String,
        arrivalAirport: String,
        airlines: List<Airline>,
        isMultiflightTrip: Boolean,
        connectingAirports: List<Airport>,
        routes: List<Airport>,
        flightDate: Date,
        flightNumbers: List<String>,
        nextFlightTime: Date?,
        arrivalTime: Date?,
        departureTime: Date?,
        timelineId: String,
    ) {
        // Each list becomes one string parameter. The lambdas pick the code from each Airline or
        // Airport, and the core helper defines how the codes are joined. flightNumbers are already
        // strings and need no mapper.
        val airlineCodes = CoreAnalyticsUtils.listToString(airlines) { airline -> airline.code }
        val connectingAirportCodes = CoreAnalyticsUtils.listToString(connectingAirports) { airport -> airport.code }
        val routesString = CoreAnalyticsUtils.listToString(routes) { airport -> airport.code }
        val flightNumbersString = CoreAnalyticsUtils.listToString(flightNumbers)
        // The day count is taken when the event is logged, so the same trip reports fewer days the
        // closer to departure it is created.
        val daysBeforeDeparture = getDaysBeforeDeparture(flightDate)

        // Every parameter is a string except timeline_days_before_departure, which is sent as a
        // Long.
        Firebase.analytics.logEvent("timeline_creation") {
            param("timeline_origin", origin)
            param("timeline_destination", destination)
            param("timeline_departure_airport", departureAirport)
            param("timeline_arrival_airport", arrivalAirport)
            param("airlines", airlineCodes)
            param("timeline_multileg_flight", CoreAnalyticsUtils.boolToString(isMultiflightTrip))
            param("timeline_connecting_airports", connectingAirportCodes)
            param("timeline_route", routesString)
            param("timeline_flight_date", CoreAnalyticsUtils.dateToString(flightDate))
            param("timeline_flight_number", flightNumbersString)
            param("timeline_days_before_departure", daysBeforeDeparture)
            // The three time parameters may be null here. The core dateTimeToString helper decides
            // what string a null becomes.
            param("timeline_next_flight_time", CoreAnalyticsUtils.dateTimeToString(nextFlightTime))
            param("timeline_arrival_time", CoreAnalyticsUtils.dateTimeToString(arrivalTime))
            param("timeline_departure_time", CoreAnalyticsUtils.dateTimeToString(departureTime))
            param("timeline_id", timelineId)
        }
    }

    /**
     * Builds the same parameters as logTimelineCreated under the "timeline_launch" event, minus
     * the arrival and departure times. A parameter added to one event needs the same change here
     * to keep the two comparable.
     */
    fun logTimelineOpened(
        origin: String,
        destination: String,
        departureAirport: String,
        arrivalAirport: String,
        airlines: List<Airline>,
        isMultiflightTrip: Boolean,
        connectingAirports: List<Airport>,
        routes: List<Airport>,
        flightDate: Date,
        flightNumbers: List<String>,
        nextFlightTime: Date?,
        timelineId: String,
    ) {
        val airlineCodes = CoreAnalyticsUtils.listToString(airlines) { airline -> airline.code }
        val connectingAirportCodes = CoreAnalyticsUtils.listToString(connectingAirports) { airport -> airport.code }
        val routesString = CoreAnalyticsUtils.listToString(routes) { airport -> airport.code }
        val flightNumbersString = CoreAnalyticsUtils.listToString(flightNumbers)
        val daysBeforeDeparture = getDaysBeforeDeparture(flightDate)

        Firebase.analytics.logEvent("timeline_launch") {
            param("timeline_origin", origin)
            param("timeline_destination", destination)
            param("timeline_departure_airport", departureAirport)
            param("timeline_arrival_airport", arrivalAirport)
            param("airlines", airlineCodes)
            param("timeline_multileg_flight", CoreAnalyticsUtils.boolToString(isMultiflightTrip))
            param("timeline_connecting_airports", connectingAirportCodes)
            param("timeline_route", routesString)
            param("timeline_flight_date", CoreAnalyticsUtils.dateToString(flightDate))
            param("timeline_flight_number", flightNumbersString)
            param("timeline_days_before_departure", daysBeforeDeparture)
            param("timeline_next_flight_time", CoreAnalyticsUtils.dateTimeToString(nextFlightTime))
            param("timeline_id", timelineId)
        }
    }

    /**
     * Whole days between now and departureDate as computed by Utils.msBetween. Positive gaps are
     * truncated by toDays, so 36 hours (129,600,000 ms) gives 1 and 23 hours gives 0. A zero or
     * negative gap also gives 0, so the value is never negative.
     */
    private fun getDaysBeforeDeparture(departureDate: Date): Long {
        val msBetween = Utils.msBetween(Date(), departureDate)

        return when {
            msBetween > 0 -> TimeUnit.MILLISECONDS.toDays(msBetween)
            else -> 0L
        }
    }

    /**
     * Onboarding
     */

    fun logOnboardingImportTripsClicked(buttonLabel: String) {
        // Both onboarding buttons share the "cta_onboarding" event and are told apart only by
        // cta_name. cta_label carries the button text the caller passes in.
        Firebase.analytics.logEvent("cta_onboarding") {
            param("cta_name", "import_trip")
            // cta_url is always sent as an empty string for these button events.
            param("cta_url", "")
            param("cta_type", "button")
            param("cta_label", buttonLabel)
        }
    }

    fun logOnboardingDiscoverClicked(buttonLabel: String) {
        Firebase.analytics.logEvent("cta_onboarding") {
            param("cta_name", "discover")
            param("cta_url", "")
            param("cta_type", "button")
            param("cta_label", buttonLabel)
        }
    }

    /**
     * Same cta parameter layout as the onboarding events, but under the "cta_travel" event with
     * cta_name fixed to "see_details".
     */
    fun logTripDetailsClicked(buttonLabel: String) {
        Firebase.analytics.logEvent("cta_travel") {
            param("cta_name", "see_details")
            param("cta_url", "")
            param("cta_type", "button")
            param("cta_label", buttonLabel)
        }
    }

    /**
     * Uses the same "book_travel" event name as logBookTravelClicked but with cta parameters
     * instead of book parameters, so reports separate the two by which parameters are present. The
     * button label goes into cta_name, and no cta_label is sent.
     */
    fun logAddToTripsClicked(buttonLabel: String) {
        Firebase.analytics.logEvent("book_travel") {
            param("cta_name", buttonLabel)
            param("cta_url", "")
            param("cta_type", "button")
        }
    }

    /**
     * The search terms are sent exactly as the caller passes them, with no normalisation.
     */
    fun logTravelSearchFlightClicked(searchFrom: String, searchTo: String) {
        Firebase.analytics.logEvent("search_travel") {
            param("search_from", searchFrom)
            param("search_to", searchTo)
        }
    }

    fun logBookTravelClicked(
        flights: List<TravelRoute.Leg.Flight>,
        amount: Float,
        currency: String
    ) {
        // Takes one airline code from each flight leg, using the same core list helper as the
        // timeline events.
        val airlineCodes = CoreAnalyticsUtils.listToString(flights) { flight -> flight.airline.code }
        Firebase.analytics.logEvent("book_travel") {
            param("book_airline", airlineCodes)
            // Float.toString sets the format. For example, 129.5f becomes "129.5", and values of
            // ten million or more switch to exponent form, such as 1.0E7f becoming "1.0E7".
            param("book_amount", amount.toString())
            param("book_currency", currency)
        }
    }
}
