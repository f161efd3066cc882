package com.briviza.core.domain.entity

import java.io.Serializable

/**
 * A saved trip: its flights, its id and the id of the timeline made for it, if any.
 */
data class Trip(
    val flights: List<Flight>,
    val tripId: String,
    var timelineId: String? = null,
    val timelineHasBeenCreated: Boolean = false
) : Serializable
