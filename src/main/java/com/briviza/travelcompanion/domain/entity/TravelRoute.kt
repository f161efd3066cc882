package com.briviza.travelcompanion.domain.entity

import com.briviza.core.domain.entity.Airline
import com.briviza.core.domain.entity.Airport
import java.io.Serializable
import java.util.Date

/**
 * This class represents a TravelRoute.
 *
 * @param id its identifier.
 * @param isDirect boolean telling if the TravelRoute has any transit or not.
 * @param travelTime its total duration.
 * @param bookingCurrency the currency used for the booking.
 * @param chosenCurrency the currency chosen for the route's prices.
 * @param prices the list of global prices of the TravelRoute.
 * @param basePrice the base price before the taxes.
 * @param taxes the amount of the taxes.
 * @param legs the list of [Leg] items forming the TravelRoute.
 */
data class TravelRoute(

    val id: String,
    val isDirect: Boolean,
    val travelTime: Long,

    val bookingCurrency: Currency,
    val chosenCurrency: Currency,

    val prices: List<Price>,

    val basePrice: Price,
    val taxes: Price,

    val legs: List<Leg>

) : Serializable
{

    /**
     * This class represents a leg of the route.
     *
     * @param id its identifier.
     * @param travelTime its total duration.
     * @param flights the list of [Flight] forming the Leg.
     * @param baggage the baggage allowance, if any.
     */
    data class Leg(
        val id: String,
        val travelTime: Long,
        val flights: List<Flight>,
        val baggage: String?
    ) : Serializable
    {
        /**
         * This class represents a flight in the route.
         *
         * @param id its identifier.
         * @param origin the [Airport] where the flight takes off.
         * @param originTerminal the name of the terminal of the [origin].
         * @param destination the [Airport] where the flight lands.
         * @param destinationTerminal the name of the terminal of the [destination].
         * @param airline the company operating the flight.
         * @param number the flight's number.
         * @param departureTime a date object representing the departure time.
         * @param arrivalTime a date object representing the arrival time.
         * @param aircraftModel aircraft model object.
         * @param cabinClass flight's cabin class.
         * @param flightTime flight duration.
         */
        data class Flight(
            val id: String,

            val origin: Airport,
            val originTerminal: String,

            val destination: Airport,
            val destinationTerminal: String,

            val airline: Airline,
            val number: String,

            val departureTime: Date?,
            var arrivalTime: Date?,

            val aircraftModel: AircraftModel,
            val cabinClass: String,

            var flightTime: Int
        ) : Serializable
    }
}
