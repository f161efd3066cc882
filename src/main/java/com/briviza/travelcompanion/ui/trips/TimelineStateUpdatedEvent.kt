/*
 * Carries a timeline's id, its new state and the trip section it belongs to.
 */
package com.briviza.travelcompanion.ui.trips

import com.briviza.core.network.listoapi.dto.TimelineState

data class TimelineStateUpdatedEvent(val timelineId: String, val tripSection: UITrip.UITripSection, val timelineState: TimelineState)
