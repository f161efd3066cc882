package com.briviza.travelcompanion.ui.addtravel.searchresults

/**
 * An enum keeping track of the [TravelRoute]s sorting criteria in the [TravelSearchResultsFragment].
 */
enum class RouteSortingMode {
    /** Sort the routes by the price, ascending (i.e. lower price has higher position in the list). */
    BY_PRICE,

    /** Sort the routes by the number of stop-overs, ascending. */
    BY_STOPS,

    /** Sort the routes by the travel duration time, ascending. */
    BY_DURATION
}
