package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.util.Date
import retrofit2.Response

/**
 * Creates a timeline for a flight number on a given flight date with connected origin and destination airports.
 */
class CreateTimeline {

    /**
     * Request Body
     * @param cid String
     * @param flights [ShortFlight]
     */
    data class CreateTimelineBody(
            @SerializedName("cid")
            val cid: String,
            @SerializedName("flights")
            val flights: List<ShortFlight>
    ) {

        /**
         * Subpart of [CreateTimelineBody]
         * @param number Flight Number String
         * @param date Date of flight
         * @param originAirportIata Airport Iata code String
         * @param destinationAirportIata Airport Iata code String
         */
        data class ShortFlight(
                @SerializedName("number")
                val number: String,
                @SerializedName("date")
                val date: Date?,
                @SerializedName("origin")
                val originAirportIata: String, // IATA code
                @SerializedName("destination")
                val destinationAirportIata: String // IATA code
        )
    }

    /**
     * Only the id of the newly created timeline is read from the response.
     */
    data class ApiResponse(val id: String)

    /**
     * The header values are kept apart from the JSON body, which carries the cid and the flights
     * to link.
     */
    class ApiRequest(
            val locale: String,
            val geoLocation: String?,
            val localTime: String?,
            val body: CreateTimelineBody
    ) : ListoApiRequest<CreateTimeline.ApiResponse>() {

        override fun execute(api: ListoApi): Observable<Response<CreateTimeline.ApiResponse>> {
            // The random-hash header is always sent as null from here. Only the locale header must
            // be present; geo-location and local time may be null.
            return api.createTimeline(
                    locale = locale,
                    geoLocation = geoLocation,
                    localTime = localTime,
                    createTimelineBody = body
            )
        }
    }
}
