package com.briviza.travelcompanion.ui.trips

/**
 * Number of upcoming, current and past trips.
 */
data class TripsCounts(val upcoming: Int, val current: Int, val past: Int)
