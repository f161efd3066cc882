/*
 * Exception that carries the failed timeline's id, the error state it ended in, and a trip-removed
 * flag.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

import com.briviza.core.network.listoapi.dto.TimelineState

class CreatingTimelineException(
        val timelineId: String,
        val errorState: TimelineState,
        val isTripWasRemoved: Boolean,
        message: String
): IllegalArgumentException(message)
