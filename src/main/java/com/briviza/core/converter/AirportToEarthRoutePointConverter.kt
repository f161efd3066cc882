/*
 * Turns an airport into an Earth route point, copying its code and city name unchanged.
 */
package com.briviza.core.converter

import com.briviza.core.Converter
import com.briviza.core.domain.entity.Airport
import com.briviza.core.ui.opengl.earth.model.EarthRoutePoint

class AirportToEarthRoutePointConverter(
  private val defaultLat: Double,
  private val defaultLon: Double
) : Converter<Airport, EarthRoutePoint> {

  override fun convert(airport: Airport): EarthRoutePoint = EarthRoutePoint(
    code = airport.code,
    city = airport.cityName,
    latitude = airport.latitude ?: defaultLat,
    longitude = airport.longitude ?: defaultLon
  )
}
