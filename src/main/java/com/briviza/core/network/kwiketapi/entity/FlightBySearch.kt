/*
 * Sends a flight search by origin, destination and departure day through ListoApi and describes
 * the parsed reply. ApiRequest turns the Date into a day string before calling getFlightsBySearch.
 * ApiResponse wraps one ScheduleRecordDto, which groups the schedules with the airlines, airports
 * and aircraft sent alongside them.
 */
package com.briviza.core.network.kwiketapi.entity

import com.briviza.core.network.kwiketapi.dto.AirportDto
import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.briviza.core.network.listoapi.dto.AirlineDto
import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Response

class FlightBySearch {
    class ApiRequest(private val origin: String, private val destination: String, private val departureDate: Date) : ListoApiRequest<ApiResponse>() {
        /**
         * Locale.US keeps the digits ASCII on any device locale; the day comes from the default
         * time zone, so one instant can give different days on devices in other zones.
         */
        private val dateFormat = SimpleDateFormat(REQUEST_DATE_FORMAT, Locale.US)

        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> = api.getFlightsBySearch(origin, destination, dateFormat.format(departureDate))

        companion object {
            private const val REQUEST_DATE_FORMAT = "yyyy-MM-dd"
        }
    }

    data class ApiResponse(val results: ScheduleRecordDto) {
        data class ScheduleRecordDto(
            @SerializedName("schedules") val schedules: List<ScheduleFlightDto> = listOf(),
            @SerializedName("airlines") val airlines: List<AirlineDto> = listOf(),
            @SerializedName("airports") val airports: List<AirportDto> = listOf(),
            @SerializedName("aircrafts") val aircrafts: Map<String, String> = HashMap()
        )

        /**
         * departureDate and arrivalDate are kept as raw string-to-string maps, so their keys and
         * values are neither parsed nor checked here.
         */
        data class ScheduleFlightDto(
            @SerializedName("airline") val airline: String,
            @SerializedName("flightNumber") val flightNumber: String,
            @SerializedName("origin") val origin: String,
            @SerializedName("destination") val destination: String,
            @SerializedName("departureDate") val departureDate: Map<String, String> = HashMap(),
            @SerializedName("arrivalDate") val arrivalDate: Map<String, String> = HashMap()
        )
    }
}
