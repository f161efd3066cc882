/*
 * Serializable navigation argument that holds the trip and a flag to refresh rather than load.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

import com.briviza.core.domain.entity.Trip

import java.io.Serializable

data class PaxSetupArgumentBundle(
        val trip: Trip,
        val refreshTimeline: Boolean = false
): Serializable
