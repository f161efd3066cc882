/*
 * Turns the route passed into the travel-details screen into display data for its outbound leg and
 * its optional return leg, then repacks the same arguments for the confirmation screen.
 * onArgsFetched must run before onConfirmClicked, because it sets the lateinit argument bundle
 * that onConfirmClicked reads; reading it earlier throws. Both legs have their flight lists
 * converted by the same shared converter instance held in the companion.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.ui.addtravel.confirm.TravelConfirmArgumentBundle

class TravelDetailsViewModel : ViewModel() {
  private lateinit var argumentBundle: TravelDetailsArgumentBundle
  private val _forwardRouteLegInfo = MutableLiveData<RouteLegInfo>()
  val forwardRouteLegInfo: LiveData<RouteLegInfo> get() = _forwardRouteLegInfo
  private val _returnRouteLegInfo = MutableLiveData<RouteLegInfo>()
  val returnRouteLegInfo: LiveData<RouteLegInfo> get() = _returnRouteLegInfo

  fun onArgsFetched(argumentBundle: TravelDetailsArgumentBundle) {
    this.argumentBundle = argumentBundle
    val route = argumentBundle.route
    _forwardRouteLegInfo.value = getForwardRouteInfo(route)
    _returnRouteLegInfo.value = getReturnRouteInfo(route)
  }

  private fun getForwardRouteInfo(travelRoute: TravelRoute): RouteLegInfo {
    // first() throws if the route has no legs, so at least one leg is required. Departure and
    // arrival times come from the first and last flight of the leg and are null when the leg has
    // no flights.
    val forwardLeg = travelRoute.legs.first()
    return RouteLegInfo(forwardLeg.travelTime,
                        forwardLeg.flights.firstOrNull()?.departureTime,
                        forwardLeg.flights.lastOrNull()?.arrivalTime,
                        forwardLeg.baggage,
                        forwardLeg.id,
                        ROUTE_FLIGHTS_TO_FLIGHTS_INFO_CONVERTER.convert(forwardLeg.flights))
  }

  /**
   * The return leg is the last leg left after dropping the first one. With one leg the result is
   * null, so the return LiveData holds null for a one-way route. With two legs it is the second
   * leg; with three it is the third, and the middle leg is ignored.
   */
  private fun getReturnRouteInfo(travelRoute: TravelRoute): RouteLegInfo? =
      travelRoute.legs.drop(1).lastOrNull()?.let { returnLeg ->
        RouteLegInfo(returnLeg.travelTime,
                     returnLeg.flights.firstOrNull()?.departureTime,
                     returnLeg.flights.lastOrNull()?.arrivalTime,
                     returnLeg.baggage,
                     returnLeg.id,
                     ROUTE_FLIGHTS_TO_FLIGHTS_INFO_CONVERTER.convert(returnLeg.flights))
      }

  fun onConfirmClicked(navigateAction: (TravelConfirmArgumentBundle) -> Unit) {
    with(argumentBundle) {
      navigateAction(TravelConfirmArgumentBundle(cabinClass, adultsCount, childrenCount, infantsCount,
                                                 searchId, route))
    }
  }

  companion object {
    private val ROUTE_FLIGHTS_TO_FLIGHTS_INFO_CONVERTER: RouteFlightsToFlightsInfoConverter =
        RouteFlightsToFlightsInfoConverter()
  }
}
