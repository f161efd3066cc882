/*
 * Sends a timeline patch through ListoApi.patchTimeline. The patch is a cid plus a list of
 * flights, with the locale, an optional geolocation and an optional local time passed alongside.
 * The reply body is read as text and wrapped in a successful Response.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.util.Date
import retrofit2.Response

class PatchTimeline {

    data class PatchTimelineBody(
        @SerializedName("cid")
        val cid: String,
        @SerializedName("flights")
        val flights: List<ShortFlight>
    ) {
        data class ShortFlight(
            @SerializedName("number")
            val number: String,
            @SerializedName("date")
            val date: Date?,
            @SerializedName("origin")
            val originAirportIata: String,
            @SerializedName("destination")
            val destinationAirportIata: String
        )
    }

    class ApiResponse(
        val responseText: String
    )

    class ApiRequest(
        val timelineId: String,
        val locale: String,
        val geoLocation: String?,
        val localTime: String?,
        val body: PatchTimelineBody
    ) : ListoApiRequest<ApiResponse>() {
        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> {
            return api.patchTimeline(
                timelineId = timelineId,
                locale = locale,
                geoLocation = geoLocation,
                localTime = localTime,
                createTimelineBody = body
            ).map { Response.success(ApiResponse(it.string())) }
        }
    }

}
