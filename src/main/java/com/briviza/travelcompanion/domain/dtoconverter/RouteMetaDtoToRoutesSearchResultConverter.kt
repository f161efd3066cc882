/*
 * Converts one route-search API response into a RoutesSearchResult made of the search id, the
 * mapped routes and a nested price map. Each route is built by resolving its leg ids against the
 * response's leg list, each leg's flight references against the flight list, and each flight's
 * airport, airline and aircraft codes against the shared lookup tables. Leg or flight ids that
 * match nothing are dropped quietly. A missing airport, airline or aircraft throws
 * MappingException, which discards the whole route. Legs and routes left empty after this are
 * filtered out.
 */
package com.briviza.travelcompanion.domain.dtoconverter

import com.briviza.core.Converter
import com.briviza.core.converter.StringToDateConverter
import com.briviza.core.network.kwiketapi.entity.FindRoutes
import com.briviza.core.network.kwiketapi.entity.FindRoutes.ApiResponse.FlightDto
import com.briviza.core.network.kwiketapi.entity.FindRoutes.ApiResponse.LegDto
import com.briviza.core.network.kwiketapi.entity.FindRoutes.ApiResponse.RouteDto
import com.briviza.core.network.kwiketapi.entity.FindRoutes.ApiResponse.RouteMetaDto
import com.briviza.travelcompanion.domain.entity.AircraftModel
import com.briviza.travelcompanion.domain.entity.Price
import com.briviza.travelcompanion.domain.entity.PriceMapItem
import com.briviza.travelcompanion.domain.entity.RoutesSearchResult
import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.domain.entity.TravelRoute.Leg
import com.briviza.travelcompanion.domain.entity.TravelRoute.Leg.Flight
import java.util.concurrent.TimeUnit

class RouteMetaDtoToRoutesSearchResultConverter : Converter<RouteMetaDto, RoutesSearchResult> {

    companion object {
        private const val API_DATE_FORMAT = "yyyy-MM-dd"
        private const val API_LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

        /**
         * Plain dates are used for the price map, and full timestamps for flight departure and
         * arrival.
         */
        private val STRING_TO_DATE_CONVERTER = StringToDateConverter(API_DATE_FORMAT)
        private val LONG_STRING_TO_DATE_CONVERTER = StringToDateConverter(API_LONG_DATE_FORMAT)

        private val AIRPORT_DTO_CONVERTER = AirportDtoConverter()
        private val AIRLINE_DTO_CONVERTER = AirlineDtoConverter()

        private val PRICE_DTO_CONVERTER = PriceDtoConverter()
        private val CURRENCY_DTO_CONVERTER = CurrencyDtoConverter()
        private val STRING_TO_CURRENCY_CONVERTER = StringToCurrencyConverter()
    }

    override fun convert(routeMetaDtoList: RouteMetaDto): RoutesSearchResult {
        return RoutesSearchResult(routeMetaDtoList.searchId, mapRoutes(routeMetaDtoList), mapRoutesPrices(routeMetaDtoList.priceMap))
    }

    /**
     * Routes missing either currency are dropped before mapping, and the non-null assertions below
     * rely on that filter.
     */
    private fun mapRoutes(response: RouteMetaDto): List<TravelRoute> {
        return response.routes
                .filter { it.bookingCurrency != null && it.chosenCurrency != null }
                .map { routeItem: RouteDto ->
                    try {
                        // Legs are mapped first, so a MappingException from any flight abandons
                        // this route before the rest of it is built.
                        val legs = mapRoutesLegs(routeItem.legs, response)
                        val id = routeItem.id
                        val isDirect = routeItem.isDirect
                        // Example: 95 minutes becomes 5,700,000 ms.
                        val travelTimeMs = TimeUnit.MINUTES.toMillis(routeItem.travelTimeMinutes)
                        val bookingCurrency = CURRENCY_DTO_CONVERTER.convert(routeItem.bookingCurrency!!)
                        val chosenCurrency = CURRENCY_DTO_CONVERTER.convert(routeItem.chosenCurrency!!)

                        // Each map entry becomes one Price, taking its currency from the key tag
                        // and its amount from the value converted to a float.
                        val prices = routeItem.prices.map { entry ->
                            Price(STRING_TO_CURRENCY_CONVERTER.convert(entry.key), entry.value.toFloat())
                        }

                        val basePrice = PRICE_DTO_CONVERTER.convert(routeItem.basePrice)
                        val taxes = PRICE_DTO_CONVERTER.convert(routeItem.taxes)

                        TravelRoute(id, isDirect, travelTimeMs, bookingCurrency, chosenCurrency, prices, basePrice, taxes, legs)
                    } catch (e: MappingException) {
                        // routes referencing unknown airports, airlines or aircraft are skipped
                        null
                    }
                }
                .filterNotNull()
                .filter { it.legs.isNotEmpty() }
    }

    /**
     * Keeps the route's leg order. Ids with no matching leg are skipped, and legs whose flight
     * list comes out empty are removed.
     */
    private fun mapRoutesLegs(itemLegs: List<String>, response: RouteMetaDto): List<Leg> {
        return itemLegs.mapNotNull { routeId ->
            response.legs.firstOrNull { it.id == routeId }
        }.map { legItem: LegDto ->
            Leg(legItem.id, TimeUnit.MINUTES.toMillis(legItem.travelTimeMinutes), mapRoutesFlights(legItem, response), legItem.baggage)
        }.filter { it.flights.isNotEmpty() }
    }

    private fun mapRoutesFlights(legItem: LegDto, response: RouteMetaDto): List<Flight> {
        // Unknown flight ids are skipped quietly. Each kept flight must find its destination
        // airport, then its origin airport, then its airline and aircraft, or a MappingException
        // propagates up to mapRoutes.
        return legItem.flightReferences.mapNotNull { flightReference ->
            response.flights.firstOrNull { it.id == flightReference.flightId }
        }.map { flightItem: FlightDto ->
            val destinationAirportItem = response.airports.find { it.code == flightItem.destination }
                ?: throw MappingException("Airport for destination='${flightItem.destination}' not found!")

            val originAirportItem = response.airports.find { it.code == flightItem.origin }
                ?: throw MappingException("Airport for origin='${flightItem.origin}' not found!")

            val airline = response.airlines.find { it.code == flightItem.airline }
                ?: throw MappingException("Airline with id='${flightItem.airline}' not found!")

            // The aircraft is looked up by key in a map rather than searched for in a list, and
            // the same key becomes the AircraftModel id.
            val model = response.aircrafts[flightItem.aircraft]
                ?: throw MappingException("Aircraft with id='${flightItem.aircraft}' not found!")

            Flight(flightItem.id, AIRPORT_DTO_CONVERTER.convert(originAirportItem), flightItem.originTerminal,
                    AIRPORT_DTO_CONVERTER.convert(destinationAirportItem), flightItem.destinationTerminal, AIRLINE_DTO_CONVERTER.convert(
                    airline), flightItem.flightNumber, LONG_STRING_TO_DATE_CONVERTER.convert(flightItem.departureTime),
                    LONG_STRING_TO_DATE_CONVERTER.convert(flightItem.arrivalTime), AircraftModel(flightItem.aircraft, model), flightItem.cabinClass, flightItem.flightTime)
        }
    }

    /**
     * Recurses into each item's returnDates and stops where that list is empty. For example, one
     * date with two return dates yields one item holding two nested items.
     */
    private fun mapRoutesPrices(apiBlock: List<FindRoutes.ApiResponse.PriceMapItem>): List<PriceMapItem> {
        return apiBlock.map {
            PriceMapItem(STRING_TO_DATE_CONVERTER.convert(it.date),
                    PRICE_DTO_CONVERTER.convert(it.fromPrice),
                    mapRoutesPrices(it.returnDates))
        }
    }

    /**
     * It is a private subtype, so the catch in mapRoutes handles only these lookup failures and
     * not other IllegalArgumentExceptions.
     */
    private class MappingException(message: String) : IllegalArgumentException(message)
}
