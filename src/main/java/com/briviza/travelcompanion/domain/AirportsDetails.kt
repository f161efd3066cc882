/*
 * Pairs an origin and a destination airport, and the nested combiner builds that pair from two
 * airports delivered separately through RxJava.
 */
package com.briviza.travelcompanion.domain

import com.briviza.core.domain.entity.Airport
import io.reactivex.functions.BiFunction

data class AirportsDetails(val airportFrom: Airport, val airportTo: Airport) {
    class ResponseCombiner : BiFunction<Airport, Airport, AirportsDetails> {
        override fun apply(airportFrom: Airport, airportTo: Airport) = AirportsDetails(airportFrom, airportTo)
    }
}
