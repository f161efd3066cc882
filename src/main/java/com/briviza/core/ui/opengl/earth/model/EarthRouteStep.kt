/*
 * Pairs the start and end points of one route leg.
 */
package com.briviza.core.ui.opengl.earth.model

data class EarthRouteStep(
  val from: EarthRoutePoint,
  val to: EarthRoutePoint)
