/*
 * Wraps the closest-airports lookup as a ListoApiRequest. ApiRequest holds a latitude and
 * longitude, and execute hands them to ListoApi.getClosestAirports, whose body is parsed into
 * ApiResponse.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.kwiketapi.dto.AirportDto
import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

class ClosestAirports {

    /**
     * The airports list is read from the JSON "results" field and defaults to an empty list when
     * constructed without arguments.
     */
    data class ApiResponse(
            @SerializedName("results")
            val airports: List<AirportDto> = mutableListOf()
    )

    /**
     * Get a list of the closest airports to the given latitude and longitude coordinates.
     * @param latitude
     * @param longitude
     */
    class ApiRequest(
            private val latitude: Number,
            private val longitude: Number
    ) : ListoApiRequest<ApiResponse>() {

        /**
         * The coordinates are typed as Number, so Int or Double values both pass through
         * unchanged.
         */
        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> {
            return api.getClosestAirports(
                    latitude = latitude,
                    longitude = longitude
            )
        }
    }
}
