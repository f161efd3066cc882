/*
 * Gson model of a map from string keys to status records. Every constructor parameter has a
 * default, so Kotlin generates a no-arg constructor and Gson starts from these defaults.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

data class TimelineOverview(
    @SerializedName("statuses")
    val statusMap: Map<String, OverviewStatus> = emptyMap()
) {
    data class OverviewStatus(
        @SerializedName("number")
        val number: String = "",

        @SerializedName("status")
        val status: String = "",

        @SerializedName("initialDepartureDate")
        val initialDepartureDate: String? = null,

        @SerializedName("actualDepartureDate")
        val actualDepartureDate: String? = null
    )

    companion object {
        /**
         * Shared empty instance; data-class equality makes it equal to any TimelineOverview().
         */
        val EMPTY = TimelineOverview()
    }
}
