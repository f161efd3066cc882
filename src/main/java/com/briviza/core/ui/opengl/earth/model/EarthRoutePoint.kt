/*
 * Holds a route point's code, city name, latitude and longitude.
 */
package com.briviza.core.ui.opengl.earth.model

data class EarthRoutePoint(
  val code: String = "",
  val city: String = "",
  val latitude: Double = 0.0,
  val longitude: Double = 0.0)
