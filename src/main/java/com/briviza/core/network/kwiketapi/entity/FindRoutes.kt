/*
 * Describes one route search against the Kwiket API. ApiRequest holds the search criteria and,
 * when execute is given a KwiketApi, passes them in a fixed order to findRoutes, which returns an
 * Observable of the HTTP response. The response body is described by ApiResponse and its nested
 * DTOs, whose JSON keys are bound through SerializedName. Each result keeps routes, legs and
 * flights in separate flat lists, and the route and leg types hold plain strings where another
 * entry is meant, so consumers must look entries up in the sibling lists.
 */
package com.briviza.core.network.kwiketapi.entity

import com.briviza.core.network.kwiketapi.KwiketApi
import com.briviza.core.network.kwiketapi.KwiketApiRequest
import com.briviza.core.network.kwiketapi.dto.AirportDto
import com.briviza.core.network.kwiketapi.dto.CurrencyDto
import com.briviza.core.network.kwiketapi.dto.PriceDto
import com.briviza.core.network.listoapi.dto.AirlineDto
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

/**
 * Groups the request and response types of the route search under one name.
 */
class FindRoutes {
    /**
     * The five string criteria default to empty strings, while the passenger counts and the
     * currency must always be supplied. The counts are typed Number, so callers may pass Int or
     * Long values unchanged.
     */
    class ApiRequest(
            private val origin: String = "",
            private val destination: String = "",
            private val departureDate: String = "",
            private val returnDate: String = "",
            private val cabinClass: String = "",
            private val adults: Number,
            private val children: Number,
            private val infants: Number,
            private val currency: String
    ) : KwiketApiRequest<ApiResponse>() {

        /**
         * Arguments go to findRoutes by position, so their order must match that method's
         * parameter list. The literal "[]" is always sent in the slot after infants, whatever the
         * request holds.
         */
        override fun execute(api: KwiketApi): Observable<Response<ApiResponse>> =
                api.findRoutes(
                        origin,
                        destination,
                        departureDate,
                        returnDate,
                        cabinClass,
                        adults,
                        children,
                        infants,
                        "[]",
                        currency
                )
    }

    /**
     * Because results defaults to an empty list, code reading it can iterate without a null check.
     */
    data class ApiResponse(
            @SerializedName("results") val results: List<RouteMetaDto> = listOf()
    ) {

        /**
         * All of a search's data for one result sits here: routes, legs, flights, airlines and
         * airports are parallel lists, and aircrafts is a string-to-string map.
         */
        data class RouteMetaDto(
                @SerializedName("searchId") val searchId: String = "",
                @SerializedName("priceMap") val priceMap: List<PriceMapItem> = listOf(),
                @SerializedName("routes") val routes: List<RouteDto> = listOf(),
                @SerializedName("legs") val legs: List<LegDto> = listOf(),
                @SerializedName("flights") val flights: List<FlightDto> = listOf(),
                @SerializedName("airlines") val airlines: List<AirlineDto> = listOf(),
                @SerializedName("airports") val airports: List<AirportDto> = listOf(),
                @SerializedName("aircrafts") val aircrafts: Map<String, String> = mapOf()
        )

        /**
         * The nested types differ in how they handle missing data. The currencies are nullable and
         * default to null. basePrice and taxes instead default to a fresh PriceDto(). legs holds
         * strings rather than LegDto objects.
         */
        data class RouteDto(
                @SerializedName("id") val id: String = "",
                @SerializedName("isDirect") val isDirect: Boolean = false,
                @SerializedName("travelTime") val travelTimeMinutes: Long = 0L,
                @SerializedName("bookingCurrency") val bookingCurrency: CurrencyDto? = null,
                @SerializedName("chosenCurrency") val chosenCurrency: CurrencyDto? = null,
                @SerializedName("prices") val prices: Map<String, Number> = mapOf(),
                @SerializedName("basePrice") val basePrice: PriceDto = PriceDto(),
                @SerializedName("taxes") val taxes: PriceDto = PriceDto(),
                @SerializedName("legs") val legs: List<String> = listOf()
        )

        /**
         * The JSON key travelTime is exposed as travelTimeMinutes. flightReferences point at
         * flights by flightId rather than embedding FlightDto.
         */
        data class LegDto(
                @SerializedName("id") val id: String = "",
                @SerializedName("travelTime") val travelTimeMinutes: Long = 0L,
                @SerializedName("flightReferences") val flightReferences: List<FlightReferenceDto> = listOf(),
                @SerializedName("baggage") val baggage: String = ""
        )

        /**
         * Times are kept as raw strings with no parsing here. flightTime is an Int, while the
         * travel times on routes and legs are Long.
         */
        data class FlightDto(
                @SerializedName("id") val id: String = "",
                @SerializedName("airline") val airline: String = "",
                @SerializedName("flightNumber") val flightNumber: String = "",
                @SerializedName("aircraft") val aircraft: String = "",
                @SerializedName("origin") val origin: String = "",
                @SerializedName("destination") val destination: String = "",
                @SerializedName("originTerminal") val originTerminal: String = "",
                @SerializedName("destinationTerminal") val destinationTerminal: String = "",
                @SerializedName("departureTime") val departureTime: String = "",
                @SerializedName("arrivalTime") val arrivalTime: String = "",
                @SerializedName("cabinClass") val cabinClass: String = "",
                @SerializedName("flightTime") val flightTime: Int = 0
        )

        /**
         * ticketsAvailable is a String, so any numeric use needs parsing by the consumer.
         */
        data class FlightReferenceDto(
                @SerializedName("flightId") val flightId: String = "",
                @SerializedName("classOfService") val classOfService: String = "",
                @SerializedName("ticketsAvailable") val ticketsAvailable: String = ""
        )

        /**
         * Each item may nest further PriceMapItem entries in returnDates. fromPrice and
         * returnDates are var, so unlike the other fields they can be replaced after the object is
         * built.
         */
        data class PriceMapItem(
                @SerializedName("date") val date: String = "",
                @SerializedName("fromPrice") var fromPrice: PriceDto = PriceDto(),
                @SerializedName("returnDates") var returnDates: List<PriceMapItem> = listOf()
        )
    }
}
