package com.briviza.core.ui.opengl.earth

import com.briviza.core.Builder
import com.briviza.core.converter.AirportToEarthRoutePointConverter
import com.briviza.core.domain.entity.Airport
import com.briviza.core.ui.opengl.earth.model.EarthRoutePoint
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep

/**
 * Builder for creating a list of route steps on an Earth 3D model for flight animations.
 * Converts departure and destination airports into geographic points (latitude, longitude)
 * and constructs route steps for one-way or round-trip flights. The converters are given
 * default coordinates (Los Angeles to Beijing).
 *
 * @property departureAirport The departure airport.
 * @property destinationAirport The destination airport.
 * @property isOneWay Whether the flight is one-way or a round-trip (default: true).
 * @constructor Creates an instance of [EarthRouteStepsBuilder] with the specified airports and trip type.
 */
class EarthRouteStepsBuilder(
    private val departureAirport: Airport,
    private val destinationAirport: Airport,
    private val isOneWay: Boolean = true
) : Builder<List<EarthRouteStep>> {

    /**
     * Builds a list of [EarthRouteStep] objects based on the provided airports and trip type.
     * For one-way flights, returns a single step from departure to destination; for round-trips,
     * returns two steps (departure-to-destination and destination-to-departure).
     *
     * @return A list of [EarthRouteStep] representing the flight route.
     */
    override fun build(): List<EarthRouteStep> {
        // Each end gets its own default coordinates. If the converter falls back on both airports,
        // the route still has two distinct points.
        val departure: EarthRoutePoint = AirportToEarthRoutePointConverter(
            defaultLat = DEFAULT_FROM_LAT,
            defaultLon = DEFAULT_FROM_LON
        ).convert(departureAirport)
        val destination: EarthRoutePoint = AirportToEarthRoutePointConverter(
            defaultLat = DEFAULT_TO_LAT,
            defaultLon = DEFAULT_TO_LON
        ).convert(destinationAirport)

        // List order is play order: the outbound leg first, then the return leg. The return leg
        // reuses the same converted points reversed, so it retraces the outbound path exactly.
        return if (isOneWay) listOf(
            EarthRouteStep(
                from = departure,
                to = destination
            )
        )
        else listOf(
            EarthRouteStep(
                from = departure,
                to = destination
            ), EarthRouteStep(
                from = destination,
                to = departure
            )
        )
    }

    /**
     * Latitude and longitude in degrees. Latitude must stay within ±90 and longitude within ±180.
     */
    companion object {
        const val DEFAULT_FROM_LAT: Double = 34.05223
        const val DEFAULT_FROM_LON: Double = -118.24368
        const val DEFAULT_TO_LAT: Double = 39.90419
        const val DEFAULT_TO_LON: Double = 116.40739
    }
}
