/*
 * Grades how open a destination is to entry, from no restriction to completely closed, with
 * UNKNOWN for an unstated status.
 */
package com.briviza.core.network.kwiketapi.dto

import com.google.gson.annotations.SerializedName

enum class EntryStatusDto {
    @SerializedName("UNKNOWN")
    UNKNOWN,

    @SerializedName("NO_RESTRICTION")
    NO_RESTRICTION,

    @SerializedName("PARTIALLY_CLOSED")
    PARTIALLY_CLOSED,

    @SerializedName("COMPLETELY_CLOSED")
    COMPLETELY_CLOSED
}
