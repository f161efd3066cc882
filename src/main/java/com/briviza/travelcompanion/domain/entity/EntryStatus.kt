/*
 * Grades a destination's openness to entry, from NO_RESTRICTION to COMPLETELY_CLOSED, plus
 * UNKNOWN; Gson maps same-named JSON strings.
 */
package com.briviza.travelcompanion.domain.entity

import com.google.gson.annotations.SerializedName

enum class EntryStatus {
    @SerializedName("UNKNOWN")
    UNKNOWN,

    @SerializedName("NO_RESTRICTION")
    NO_RESTRICTION,

    @SerializedName("PARTIALLY_CLOSED")
    PARTIALLY_CLOSED,

    @SerializedName("COMPLETELY_CLOSED")
    COMPLETELY_CLOSED
}
