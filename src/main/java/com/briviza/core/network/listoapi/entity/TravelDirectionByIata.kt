package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.kwiketapi.dto.TravelDestinationDto
import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

/**
 * One origin / destination pair, answered in the shape of [TravelPermittedDirectionsByIata].
 */
class TravelDirectionByIata {

    /**
     * The origin airport and the requested destination. Every field has a default, so a response
     * can be made from the origin code alone.
     */
    data class ApiResponse(
        @SerializedName("iata")
        val airportCode: String = "",
        @SerializedName("name")
        val airportName: String = "",
        @SerializedName("city")
        val cityName: String = "",
        @SerializedName("cityCode")
        val cityCode: String = "",
        @SerializedName("metropolitanCode")
        val metropolitanCode: String = "",
        @SerializedName("country")
        val countryName: String = "",
        @SerializedName("countryIsoAlpha3")
        val countryCode: String = "",
        @SerializedName("destinations")
        val destinations: List<TravelDestinationDto> = emptyList()
    )

    class ApiRequest(
        private val originAirportCode: String,
        private val destinationAirportCode: String
    ) : ListoApiRequest<ApiResponse>() {

        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> =
            api.getTravelDestination(originAirportCode, destinationAirportCode)
    }
}
