/*
 * Fetches airports and flights through two API clients and maps their response DTOs into domain
 * Airport and Flight objects, returning each lookup as an RxJava Observable or Single. Airport
 * lookups go straight from the request to a converter. Flight lookups build a request, unwrap the
 * response body, and run one of two nested converters that turn a record into a flat list of
 * flights. loadFlightsDetails is a second step for flights already fetched: for each flight it
 * requests both airports by code and rebuilds the flight with the fuller airport objects. A
 * missing response body is thrown inside map, so it reaches subscribers as a stream error.
 */
package com.briviza.travelcompanion.data

import android.location.Location
import com.briviza.core.Converter
import com.briviza.core.converter.StringToDateConverter
import com.briviza.core.domain.entity.Airline
import com.briviza.core.domain.entity.Airport
import com.briviza.core.domain.entity.Flight
import com.briviza.core.network.kwiketapi.KwiketApiClient
import com.briviza.core.network.kwiketapi.dto.AirportDto
import com.briviza.core.network.kwiketapi.entity.AirportByCode
import com.briviza.core.network.kwiketapi.entity.AirportByText
import com.briviza.core.network.kwiketapi.entity.FlightByNumber
import com.briviza.core.network.kwiketapi.entity.FlightByNumber.ApiResponse.FlightRecordDto
import com.briviza.core.network.kwiketapi.entity.FlightBySearch
import com.briviza.core.network.kwiketapi.entity.FlightBySearch.ApiResponse.ScheduleFlightDto
import com.briviza.core.network.kwiketapi.entity.FlightBySearch.ApiResponse.ScheduleRecordDto
import com.briviza.core.network.listoapi.ListoApiClient
import com.briviza.core.network.listoapi.dto.AirlineDto
import com.briviza.core.network.listoapi.entity.ClosestAirports
import com.briviza.travelcompanion.domain.AirportsDetails
import com.briviza.travelcompanion.domain.dtoconverter.AirlineDtoConverter
import com.briviza.travelcompanion.domain.dtoconverter.AirportDtoConverter
import com.briviza.travelcompanion.domain.entity.FlightInfo
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds no mutable state of its own: the two clients are only read, and the converters live in
 * companion objects, so every call shares the same instances.
 */
class AirportRepository(
    private val apiKwiket: KwiketApiClient,
    private val apiListo: ListoApiClient
) {

    /**
     * Uses the Kwiket client. A null body is thrown inside map and surfaces as onError on the
     * returned Observable.
     */
    fun getAirportDetails(airportCode: String): Observable<Airport> =
        AirportByCode.ApiRequest(airportCode)
            .let { apiKwiket.execute(it) }
            .map { it.body()?.airports ?: throw IllegalArgumentException("Response body for AirportByCode request is null!") }
            .map {
                // An empty list also errors the stream; when several airports come back, only the
                // first is used.
                if (it.isEmpty())
                    throw IllegalArgumentException("AirportByCode response have no airports!")
                else
                    it.first()
            }
            .map { AIRPORT_DTO_CONVERTER.convert(it) }

    /**
     * Unlike the code and location lookups, a null body here yields an empty list rather than an
     * error. A missing body and a search with no matches therefore look the same to subscribers.
     */
    fun getAirportsByText(text: String, noMetro: Boolean): Observable<List<Airport>> =
        AirportByText.ApiRequest(text, noMetro)
            .let { apiListo.execute(it) }
            .map { it.body()?.results ?: emptyList() }
            .map { airports -> airports.map { AIRPORT_DTO_CONVERTER.convert(it) } }


    /**
     * Searches only by the location's latitude and longitude through the Listo client; a null body
     * errors the stream.
     */
    fun getNearestAirports(location: Location): Observable<List<Airport>> =
        ClosestAirports.ApiRequest(location.latitude, location.longitude)
            .let { apiListo.execute(it) }
            .map { it.body()?.airports ?: throw IllegalArgumentException("Response body for ClosestAirports request is null!") }
            .map { airports -> airports.map { AIRPORT_DTO_CONVERTER.convert(it) } }

    /**
     * Sends the whole list as one request: Gson serializes it to a JSON string, which becomes the
     * FlightByNumber payload, so n FlightInfo entries cost one call, not n.
     */
    private fun getFlightRecords(flightInfoList: List<FlightInfo>): Observable<List<FlightRecordDto>> {
        val flightsRequest = Gson().let {gson ->
            gson.toJson(flightInfoList)
                    .let { FlightByNumber.ApiRequest(it) }
        }
        return apiKwiket.execute(flightsRequest)
                .map { it.body()?.results ?: throw IllegalArgumentException("Response body for FlightByNumber request is null!") }
    }

    /**
     * Flattens the records, since each FlightRecordDto can expand to several flights, one per
     * usable coupon across its tickets. Results keep record order, then ticket order, then coupon
     * order.
     */
    fun getFlightsFromFlightInfoList(flightInfoList: List<FlightInfo>): Observable<List<Flight>> =
        getFlightRecords(flightInfoList)
                .map {
                    val resultList = mutableListOf<Flight>()
                    it.forEach {flightRecordDto ->
                        resultList.addAll(FLIGHT_RECORD_DTO_TO_FLIGHT_LIST_CONVERTER.convert(flightRecordDto))
                    }
                    resultList
                }

    /**
     * Wraps one airline, number and day into a one-item FlightInfo list. The date is formatted as
     * yyyy-MM-dd in the device's default time zone, so the same Date can name a different day on
     * devices in different zones.
     */
    fun getFlightsByNumber(airline: String, flightNumber: String, date: Date): Observable<List<Flight>> {
        val dateFormat = SimpleDateFormat(LEG_REQUEST_DATE_FORMAT, Locale.US)
        val dateString = dateFormat.format(date)
        return getFlightsFromFlightInfoList(listOf(FlightInfo(airline, flightNumber, dateString)))
    }

    /**
     * Goes through the Listo client and converts the whole schedule record at once; a null body or
     * null results errors the stream.
     */
    fun getFlightsByOriginDestination(origin: String, destination: String, date: Date): Observable<List<Flight>> =
        FlightBySearch.ApiRequest(origin, destination, date)
            .let { apiListo.execute(it) }
            .map { it.body()?.results?.let { scheduleRecord -> SCHEDULE_RECORD_DTO_TO_FLIGHT_LIST_CONVERTER.convert(scheduleRecord) } ?: throw IllegalArgumentException("Response body for FlightBySearch request is null!") }

    /**
     * concatMap subscribes to one flight's lookup at a time, so output order matches input order.
     * toList emits only after every lookup completes. An empty input gives an empty list, and any
     * failed airport request fails the whole Single.
     */
    fun loadFlightsDetails(flights: List<Flight>): Single<List<Flight>> {
        return Observable.fromIterable(flights)
            .concatMap { loadFlightDetails(it) }
            .toList()
    }

    /**
     * Pairs the flight with its airport details; because Observable.just emits once, zip yields at
     * most one combined flight.
     */
    private fun loadFlightDetails(flight: Flight): Observable<Flight> {
        return Observable.zip(
            Observable.just(flight),
            loadAirportsDetails(flight.origin.code, flight.destination.code),
            FlightAndAirportsDetailsCombiner()
        )
    }

    /**
     * zip subscribes to both airport requests and merges their first results through
     * AirportsDetails.ResponseCombiner; an error from either fails the pair.
     */
    private fun loadAirportsDetails(airportCodeFrom: String, airportCodeTo: String): Observable<AirportsDetails> {
        return Observable.zip(
            getAirportDetails(airportCodeFrom),
            getAirportDetails(airportCodeTo),
            AirportsDetails.ResponseCombiner()
        )
    }

    /**
     * Builds a new Flight rather than changing the input: every field is copied except origin and
     * destination, which are replaced by the looked-up airports.
     */
    private class FlightAndAirportsDetailsCombiner : BiFunction<Flight, AirportsDetails, Flight> {
        override fun apply(flight: Flight, airportsDetails: AirportsDetails): Flight {
            return Flight(
                flight.airline,
                flight.flightNumber,
                airportsDetails.airportFrom,
                airportsDetails.airportTo,
                flight.departureDate,
                flight.arrivalDate,
                flight.flightTime
            )
        }
    }

    /**
     * Turns one flight-by-number record into flights by walking every ticket's coupons. Each
     * coupon's codes are resolved against the airport and airline lists carried in the same
     * record.
     */
    internal class FlightRecordDtoToFlightListConverter: Converter<FlightRecordDto, List<Flight>> {

        companion object {
            private val COUPON_DATE_STRING_TO_DATE_CONVERTER = StringToDateConverter(
                "yyyy-MM-dd'T'HH:mm:ss"
            )
            private val AIRPORT_DTO_CONVERTER: AirportDtoConverter =
                AirportDtoConverter()
            private val AIRLINE_DTO_CONVERTER: AirlineDtoConverter =
                AirlineDtoConverter()
        }

        // Coupons whose airports or airline can't be found in the record are skipped
        override fun convert(flightRecord: FlightRecordDto): List<Flight> =
            mutableListOf<Flight>().apply {
                flightRecord.tickets.forEach { ticket ->
                    ticket.ticketInfo.coupons.forEach { coupon ->
                        val originAirport = getAirport(flightRecord.airports, coupon.origin)
                        val destinationAirport = getAirport(flightRecord.airports, coupon.destination)
                        val airline = getAirline(flightRecord.airlines, coupon.airline)
                        if (originAirport != null && destinationAirport != null && airline != null) {
                            // The date converter is built with a pattern that has no zone field.
                            // coupon.flightTime is taken as given rather than computed from these
                            // dates.
                            val departureDate = COUPON_DATE_STRING_TO_DATE_CONVERTER.convert(coupon.departureDate)
                            val arrivalDate = COUPON_DATE_STRING_TO_DATE_CONVERTER.convert(coupon.arrivalDate)
                            add(Flight(airline, coupon.flightNumber, originAirport, destinationAirport, departureDate, arrivalDate, coupon.flightTime))
                        }
                    }
                }
            }

        /**
         * Returns the first airport whose code matches, so with duplicate codes the earlier entry
         * wins; when nothing matches it returns null, which makes the caller skip the coupon.
         */
        private fun getAirport(airports: List<AirportDto>, code: String): Airport? =
            airports.find { it.code == code }
                ?.let { AIRPORT_DTO_CONVERTER.convert(it) }

        private fun getAirline(airlines: List<AirlineDto>, code: String): Airline? =
            airlines.find { it.code == code }
                ?.let { AIRLINE_DTO_CONVERTER.convert(it) }

    }

    /**
     * Turns a schedule search result into flights, one per schedule entry whose origin,
     * destination and airline codes all resolve within the record; unresolved entries are dropped.
     */
    internal class ScheduleRecordDtoToFlightListConverter: Converter<ScheduleRecordDto, List<Flight>> {

        companion object {
            private val FLIGHT_DATE_STRING_TO_DATE_CONVERTER = StringToDateConverter(
                "yyyy-MM-dd'T'HH:mm:ss"
            )
            private val AIRPORT_DTO_CONVERTER: AirportDtoConverter =
                AirportDtoConverter()
            private val AIRLINE_DTO_CONVERTER: AirlineDtoConverter =
                AirlineDtoConverter()
        }

        override fun convert(scheduleRecord: ScheduleRecordDto): List<Flight> =
            mutableListOf<Flight>().apply {
                scheduleRecord.schedules.forEach { scheduleFlightDto ->
                    convertScheduleFlightDtoToFlight(scheduleRecord, scheduleFlightDto)
                        ?.let { add(it) }
                }
            }

        private fun convertScheduleFlightDtoToFlight(scheduleRecord: ScheduleRecordDto, scheduleFlight: ScheduleFlightDto): Flight? {
            val originAirport = getAirport(scheduleRecord.airports, scheduleFlight.origin)
            val destinationAirport = getAirport(scheduleRecord.airports, scheduleFlight.destination)
            val airline = getAirline(scheduleRecord.airlines, scheduleFlight.airline)
            return if (originAirport != null && destinationAirport != null && airline != null) {
                // The local times become the flight's departure and arrival dates, while the
                // dateUtc values below are used only to compute the duration.
                val departureLocalDate = scheduleFlight.departureDate["dateLocal"] ?: ""
                val departureDate = FLIGHT_DATE_STRING_TO_DATE_CONVERTER.convert(departureLocalDate)
                val arrivalLocalDate = scheduleFlight.arrivalDate["dateLocal"] ?: ""
                val arrivalDate = FLIGHT_DATE_STRING_TO_DATE_CONVERTER.convert(arrivalLocalDate)
                val departureDateUTC = FLIGHT_DATE_STRING_TO_DATE_CONVERTER.convert(scheduleFlight.departureDate["dateUtc"] ?: "") ?: Date()
                val arrivalDateUTC = FLIGHT_DATE_STRING_TO_DATE_CONVERTER.convert(scheduleFlight.arrivalDate["dateUtc"] ?: "") ?: Date()
                // Duration is the UTC difference in whole minutes, truncated. For example, 10:00
                // to 12:30 UTC is 9,000,000 ms, giving 150. A missing or unparsable UTC time is
                // replaced by the current time, so that side of the subtraction uses now.
                val flightTime = TimeUnit.MILLISECONDS.toMinutes(arrivalDateUTC.time - departureDateUTC.time).toInt()
                Flight(airline, scheduleFlight.flightNumber, originAirport, destinationAirport, departureDate, arrivalDate, flightTime)
            } else {
                null
            }
        }

        /**
         * Same first-match lookup as in the coupon converter; a null here makes
         * convertScheduleFlightDtoToFlight return null.
         */
        private fun getAirport(airports: List<AirportDto>, code: String): Airport? =
            airports.find { it.code == code }
                ?.let { AIRPORT_DTO_CONVERTER.convert(it) }

        private fun getAirline(airlines: List<AirlineDto>, code: String): Airline? =
            airlines.find { it.code == code }
                ?.let { AIRLINE_DTO_CONVERTER.convert(it) }

    }

    /**
     * LEG_REQUEST_DATE_FORMAT is used only by getFlightsByNumber. The converters are created once
     * and shared by every repository instance.
     */
    companion object {
        private const val LEG_REQUEST_DATE_FORMAT = "yyyy-MM-dd"
        internal val AIRPORT_DTO_CONVERTER = AirportDtoConverter()
        internal val FLIGHT_RECORD_DTO_TO_FLIGHT_LIST_CONVERTER = FlightRecordDtoToFlightListConverter()
        internal val SCHEDULE_RECORD_DTO_TO_FLIGHT_LIST_CONVERTER = ScheduleRecordDtoToFlightListConverter()

    }
}
