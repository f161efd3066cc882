/*
 * Pairs a Kwiket API request that looks up flights by flight number with the Gson-mapped shape of
 * its reply. ApiRequest holds a JSON string of flights and, when executed against a KwiketApi,
 * hands it to getFlightsByFlightNumbers, returning an Observable of the Retrofit Response. That
 * response holds a list of flight records, each nesting tickets, ticket info and coupons alongside
 * airline, airport and aircraft lookups.
 */
package com.briviza.core.network.kwiketapi.entity

import com.briviza.core.network.kwiketapi.KwiketApi
import com.briviza.core.network.kwiketapi.KwiketApiRequest
import com.briviza.core.network.kwiketapi.dto.AirportDto
import com.briviza.core.network.listoapi.dto.AirlineDto
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.io.Serializable
import retrofit2.Response

/**
 * Has no members of its own and only groups the request and response types.
 */
class FlightByNumber {
    class ApiRequest(
            private val flightsJson: String
    ) : KwiketApiRequest<ApiResponse>() {
        /**
         * Passes flightsJson through unchanged, so the string must already be in the form the
         * endpoint expects.
         */
        override fun execute(api: KwiketApi): Observable<Response<ApiResponse>> {
            return api.getFlightsByFlightNumbers(flightsJson)
        }
    }

    data class ApiResponse(
            val results: List<FlightRecordDto>
    ) {
        /**
         * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys
         * missing from the JSON keep these empty values.
         */
        data class FlightRecordDto(
                @SerializedName("_id") val id: String = "",
                @SerializedName("universalRecord") val universalRecord: String = "",
                @SerializedName("tickets") val tickets: List<TicketDto> = listOf(),
                @SerializedName("airlines") val airlines: List<AirlineDto> = listOf(),
                @SerializedName("airports") val airports: List<AirportDto> = listOf(),
                @SerializedName("aircrafts") val aircrafts: Map<String, String> = mapOf()
        ) : Serializable

        /**
         * Implements Serializable like the record that holds it, since serializing a
         * FlightRecordDto also serializes its tickets.
         */
        data class TicketDto(
                @SerializedName("ticketInfo") val ticketInfo: TicketInfoDto
        ) : Serializable

        /**
         * Only iataNumber is declared nullable, but Gson does not enforce Kotlin non-null types,
         * so a missing number, status or coupons still arrives as null.
         */
        data class TicketInfoDto(
                @SerializedName("iataNumber") val iataNumber: String?,
                @SerializedName("number") val number: String,
                @SerializedName("status") val status: String,
                @SerializedName("coupons") val coupons: List<CouponDto>
        ) : Serializable

        data class CouponDto(
                @SerializedName("number") val number: Int,
                @SerializedName("airline") val airline: String,
                @SerializedName("flightNumber") val flightNumber: String,
                @SerializedName("origin") val origin: String,
                @SerializedName("destination") val destination: String,
                @SerializedName("departureTerminal") val departureTerminal: String?,
                @SerializedName("arrivalTerminal") val arrivalTerminal: String?,
                @SerializedName("departureDate") val departureDate: String,
                @SerializedName("arrivalDate") val arrivalDate: String,
                @SerializedName("aircraft") val aircraft: String,
                @SerializedName("status") val status: String,
                @SerializedName("flightTime") val flightTime: Int
        ) : Serializable
    }
}
