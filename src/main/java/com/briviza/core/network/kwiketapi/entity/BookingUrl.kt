/*
 * Fetches booking links for a search id and route id: ApiRequest passes both to
 * KwiketApi.getBookingUrl, and the reply's "results" array becomes a list of Result entries.
 */
package com.briviza.core.network.kwiketapi.entity

import com.briviza.core.network.kwiketapi.KwiketApi
import com.briviza.core.network.kwiketapi.KwiketApiRequest
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

class BookingUrl {

    class ApiRequest(
        private val searchId: String,
        private val routeId: String
    ) : KwiketApiRequest<ApiResponse>() {
        /**
         * The arguments are positional, so searchId must stay first and routeId second to match
         * getBookingUrl.
         */
        override fun execute(api: KwiketApi): Observable<Response<ApiResponse>> {
            return api.getBookingUrl(searchId, routeId)
        }
    }

    data class ApiResponse(
        @SerializedName("results")
        val results: List<Result> = emptyList()
    ) {
        /**
         * One entry of the "results" array, holding an airline, a message and a deepLink, each
         * read from the JSON key of the same name.
         */
        data class Result(
            @SerializedName("airline")   val airline: String   = "",
            @SerializedName("message")   val message: String   = "",
            @SerializedName("deepLink")  val deepLink: String  = ""
        )
    }
}
