package com.briviza.travelcompanion.ui.addtravel.searchresults

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briviza.travelcompanion.data.TravelSearchResultService
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.ui.addtravel.traveldetails.TravelDetailsArgumentBundle

import org.koin.java.KoinJavaComponent

/**
 * See [TravelSearchResultsFragment] class documentation.
 */
class TravelSearchResultViewModel : ViewModel() {

    /**
     * The selectors return Comparable<*>? so values of different types can be mixed in one
     * compareBy call; a null result sorts before any non-null one. The stops selector sums flights
     * over all legs, so two legs of one flight each count as 2.
     */
    companion object {
        /** [Log] tag to be used by this class. */
        private const val LOG_TAG = "SearchResultVM"

        /** Use this lambda to get a selector used for sorting the [TravelRoute] instances by their [TravelRoute.basePrice]. */
        private val ROUTES_SORT_BY_PRICE_SELECTOR: (TravelRoute) -> Comparable<*>? =
                { it.basePrice.amount }

        /** Use this lambda to get a selector used for sorting the [TravelRoute] instances by # of stops. */
        private val ROUTES_SORT_BY_STOPS_SELECTOR: (TravelRoute) -> Comparable<*>? =
                { it.legs.sumBy { leg -> leg.flights.size } }

        /** Use this lambda to get a selector used for sorting the [TravelRoute] instances by their [TravelRoute.travelTime]. */
        private val ROUTES_SORT_BY_DURATION_SELECTOR: (TravelRoute) -> Comparable<*>? =
                { it.travelTime }

        /** Use this lambda to get a selector used for sorting the [TravelRoute] instances by their departure time (may be used for tie-breaks). */
        private val ROUTES_SORT_BY_DEPARTURE_TIME_SELECTOR: (TravelRoute) -> Comparable<*>? =
                { it.legs.firstOrNull()?.flights?.firstOrNull()?.departureTime?.time }
    }

    /** Bundle with the mandatory navigation arguments. Initialized during [onArgsFetched]. */
    private lateinit var argumentBundle: SearchResultsArgumentBundle

    /** Injected service providing the TravelRoute results. */
    private val travelSearchResultService: TravelSearchResultService by KoinJavaComponent.inject(
        TravelSearchResultService::class.java
    )

    /** Backing data for the "Is One-Way" LiveData accessor. */
    private val _isOneWay = MutableLiveData(false)

    /** Backing data for the "Cabin Class" LiveData accessor. */
    private val _cabinClass = MutableLiveData<CabinClass>()

    /** Backing data for the "Routes" LiveData accessor. */
    private val _routes = MutableLiveData<List<TravelRoute>>()

    /** LiveData accessor for the One-Way setting (should be exposed via binding). */
    val isOneWay: LiveData<Boolean>
        get() = _isOneWay

    /** LiveData accessor for the Cabin Class setting (should be exposed via binding). */
    val cabinClass: LiveData<CabinClass>
        get() = _cabinClass

    /** LiveData accessor for the TravelRoutes (should be exposed via binding). */
    val routes: LiveData<List<TravelRoute>>
        get() = _routes

    /**
     * A handler for when Navigation Argument bundle gets fetched in Fragment and passed to View model.
     *
     * We store the received arguments in the internal bundle and update the View.
     *
     * @param argumentBundle safe-args consisting of navigation parameters expected by this ViewModel.
     * @param navigateBack A lambda to be invoked if the search results cannot be fetched (navigate back to search quick menu).
     */
    fun onArgsFetched(argumentBundle: SearchResultsArgumentBundle, navigateBack: () -> Unit) {
        // Store the argument bundle
        this.argumentBundle = argumentBundle

        // Update the basic settings
        _isOneWay.value = argumentBundle.isOneWay
        _cabinClass.value = argumentBundle.cabinClass

        // Fetch the TravelRoute results
        try {
            // Only IllegalArgumentException is caught; any other exception from the service
            // propagates. The value is set directly, so this must run on the main thread.
            _routes.value = travelSearchResultService.routes
        } catch (exc: IllegalArgumentException) {
            // By this point the one-way and cabin class values are already updated, while the
            // routes keep their previous value.
            Log.w(
                LOG_TAG,
                "Unable to fetch Travel rotes from TravelSearchResultService",
                exc
            )
            // The argument bundle stays stored, so a later onRouteSelected call still has its
            // values.
            navigateBack()
        }
    }

    /**
     * Use this as a click handler for when one of the routes was selected.
     * @param selectedRoute the route that got selected.
     * @param navigateAction A lambda to be invoked once the route got selected.
     */
    fun onRouteSelected(selectedRoute: TravelRoute, navigateAction: (TravelDetailsArgumentBundle) -> Unit) {
        // Requires onArgsFetched to have run first, otherwise reading the lateinit bundle throws.
        navigateAction(TravelDetailsArgumentBundle(
            argumentBundle.isOneWay,
            argumentBundle.cabinClass,
            argumentBundle.adultsCount,
            argumentBundle.childrenCount,
            argumentBundle.infantsCount,
            argumentBundle.searchId,
            selectedRoute
        ))
    }

    /**
     * Re-sort the current routes according to the specified sorting mode.
     * @param sortingMode Indicator for how the routes ought to be sorted.
     */
    fun onSortModeChanged(sortingMode: RouteSortingMode) {
        // Get current routes and sort accordingly
        val unsortedTravelRoutes = _routes.value ?: emptyList()
        // This when is used as a value, so a new RouteSortingMode constant will not compile until
        // it gets a branch here. With no routes yet, the result is an empty list, which then
        // replaces null.
        val sortedTravelRoutes: List<TravelRoute> = when (sortingMode) {
            RouteSortingMode.BY_PRICE -> sortRoutesByPrice(unsortedTravelRoutes)
            RouteSortingMode.BY_STOPS -> sortRoutesByStops(unsortedTravelRoutes)
            RouteSortingMode.BY_DURATION -> sortRoutesByDuration(unsortedTravelRoutes)
        }

        // Update the display list
        _routes.value = sortedTravelRoutes
    }

    /**
     * A helper for sorting the specified [routes] list based on [TravelRoute]s base pricing.
     * @param routes - list of routes to sort.
     * @return the newly created sorted list.
     */
    private fun sortRoutesByPrice(routes: List<TravelRoute>): List<TravelRoute> {
        // sortedWith returns a new stable-sorted list. Later selectors only break ties, e.g. two
        // routes at the same price are ordered by flight count, then travel time, then first
        // departure. A route with no legs or flights has a null departure and sorts first among
        // otherwise equal routes.
        return routes.sortedWith(compareBy(
            // The primary criteria is price
            ROUTES_SORT_BY_PRICE_SELECTOR,
            ROUTES_SORT_BY_STOPS_SELECTOR,
            ROUTES_SORT_BY_DURATION_SELECTOR,
            ROUTES_SORT_BY_DEPARTURE_TIME_SELECTOR
        ))
    }

    /**
     * A helper for sorting the specified [routes] list based on [TravelRoute]s number of stops.
     * @param routes - list of routes to sort.
     * @return the newly created sorted list.
     */
    private fun sortRoutesByStops(routes: List<TravelRoute>): List<TravelRoute> {
        // Same tie-break chain as the price sort, with flight count and price swapped.
        return routes.sortedWith(compareBy(
            // The primary criteria is number of stops
            ROUTES_SORT_BY_STOPS_SELECTOR,
            ROUTES_SORT_BY_PRICE_SELECTOR,
            ROUTES_SORT_BY_DURATION_SELECTOR,
            ROUTES_SORT_BY_DEPARTURE_TIME_SELECTOR
        ))
    }

    /**
     * A helper for sorting the specified [routes] list based on [TravelRoute]s duration.
     * @param routes - list of routes to sort.
     * @return the newly created sorted list.
     */
    private fun sortRoutesByDuration(routes: List<TravelRoute>): List<TravelRoute> {
        // Same tie-break chain as the price sort, with duration moved to the front.
        return routes.sortedWith(compareBy(
            // The primary criteria is duration
            ROUTES_SORT_BY_DURATION_SELECTOR,
            ROUTES_SORT_BY_PRICE_SELECTOR,
            ROUTES_SORT_BY_STOPS_SELECTOR,
            ROUTES_SORT_BY_DEPARTURE_TIME_SELECTOR
        ))
    }
}
