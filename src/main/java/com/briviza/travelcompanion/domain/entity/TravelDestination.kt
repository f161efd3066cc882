/*
 * Immutable value for one destination: entry status, country and city names, and its travel
 * measures.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

/**
 * All four fields have defaults, so a bare TravelDestination() is valid.
 */
data class TravelDestination(val entryStatus: EntryStatus = EntryStatus.UNKNOWN,
                             val countryName: String = "",
                             val cityName: String = "",
                             val measures: TravelMeasureSet = TravelMeasureSet()
) : Serializable
