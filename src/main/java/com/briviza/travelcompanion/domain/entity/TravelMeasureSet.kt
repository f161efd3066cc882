/*
 * Holds one labelled set of travel measures, split into four lists by journey stage: before
 * departure, on arrival, in transit and on return.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

/**
 * Every field has a default, so a set with no arguments has an empty label and four empty lists.
 */
data class TravelMeasureSet(
    val label: String = "",
    val beforeDepartureMeasures: List<TravelMeasure> = emptyList(),
    val onArrivalMeasures: List<TravelMeasure> = emptyList(),
    val onTransitMeasures: List<TravelMeasure> = emptyList(),
    val onReturnMeasures: List<TravelMeasure> = emptyList()
) : Serializable
