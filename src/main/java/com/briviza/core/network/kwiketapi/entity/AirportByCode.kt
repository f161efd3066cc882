/*
 * Groups the request and reply types for an airport lookup by code: ApiRequest runs against a
 * KwiketApi and yields Retrofit responses carrying an ApiResponse.
 */
package com.briviza.core.network.kwiketapi.entity

import com.briviza.core.network.kwiketapi.KwiketApi
import com.briviza.core.network.kwiketapi.KwiketApiRequest
import com.briviza.core.network.kwiketapi.dto.AirportDto
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

class AirportByCode {

    class ApiRequest(private val code: String): KwiketApiRequest<ApiResponse>() {
        override fun execute(api: KwiketApi): Observable<Response<ApiResponse>> {
            return api.getAirportDetails(airportCode = code)
        }
    }

    /**
     * The JSON field "results" is read into this list under the name airports.
     */
    data class ApiResponse(
        @SerializedName("results")
        val airports: List<AirportDto> = mutableListOf()
    )
}
