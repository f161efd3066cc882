/*
 * Groups the request and reply types for a free-text airport search: even in the kwiketapi
 * package, ApiRequest runs against a ListoApi, calling getAirportsByText and returning its stream
 * of Retrofit responses.
 */
package com.briviza.core.network.kwiketapi.entity

import com.briviza.core.network.kwiketapi.dto.AirportDto
import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

class AirportByText {

    /**
     * Both the text and the noMetro flag are passed through unchanged.
     */
    class ApiRequest(private val text: String, private val noMetro: Boolean): ListoApiRequest<ApiResponse>() {
        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> {
            return api.getAirportsByText(text = text, noMetro = noMetro)
        }
    }

    data class ApiResponse(
        @SerializedName("results")
        val results: List<AirportDto> = mutableListOf()
    )
}
