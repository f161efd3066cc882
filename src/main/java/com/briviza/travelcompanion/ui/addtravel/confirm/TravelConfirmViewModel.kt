/*
 * Backs the travel confirmation screen by turning the screen's arguments into LiveData for price,
 * seat count and legs, fetching a booking deep link, and saving the chosen route as trips.
 * onArgsFetched stores the route and starts the link request. onBookTravelClick logs the click,
 * hands out the link and sets a flag, so the next onArgsFetched raises the add-to-trips dialog.
 * Both trip actions convert each leg into a Trip by zipping a timeline id with detailed flights,
 * then save every Trip and post a list-changed event. Trip work lives in a container cleared on
 * ON_STOP, while the link request has its own container, disposed only in onCleared.
 */
package com.briviza.travelcompanion.ui.addtravel.confirm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import com.briviza.core.Converter
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.domain.TripListChangedEvent
import com.briviza.core.domain.entity.Flight
import com.briviza.core.domain.entity.Trip
import com.briviza.core.network.kwiketapi.KwiketApiClient
import com.briviza.core.network.kwiketapi.entity.BookingUrl
import com.briviza.core.rx.Resource
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.domain.entity.Currency
import com.briviza.travelcompanion.domain.entity.Price
import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.util.AppResourceProvider
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import com.briviza.travelcompanion.util.SingleLiveEvent
import com.briviza.travelcompanion.util.TripsUtils

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent

class TravelConfirmViewModel : ViewModel(), LifecycleObserver {

    companion object {
        /**
         * Shared by every instance of the view model; its convert method keeps no state.
         */
        private val legFlightToFlightConverter = LegFlightToFlightConverter()
    }

    /**
     * Each dependency is resolved through Koin lazily, on its first access rather than at
     * construction.
     */
    private val api by KoinJavaComponent.inject<KwiketApiClient>(KwiketApiClient::class.java)
    private val resourceProvider by KoinJavaComponent.inject<AppResourceProvider>(AppResourceProvider::class.java)
    private val tripsDataBase by KoinJavaComponent.inject<ITripsDatabase>(ITripsDatabase::class.java)
    private val eventBus by KoinJavaComponent.inject<EventBus>(EventBus::class.java)
    private val travelRepository by KoinJavaComponent.inject<TravelRepository>(TravelRepository::class.java)
    private val airportRepository by KoinJavaComponent.inject<AirportRepository>(AirportRepository::class.java)

    private val _showToast = SingleLiveEvent<String>()
    val showToast: LiveData<String> = _showToast

    private val _showAddToTripsDialog = SingleLiveEvent<Unit>()
    val showAddToTripsDialog: LiveData<Unit> = _showAddToTripsDialog

    private val _bookingUrlResult = MutableLiveData<Resource<String>>()
    val bookingUrlResult: LiveData<Resource<String>> = _bookingUrlResult

    private val _seatsCount = MutableLiveData<Int>()
    val seatsCount: LiveData<Int> = _seatsCount

    private val _totalPrice = MutableLiveData<Price>()
    val totalPrice: LiveData<Price> = _totalPrice

    private val _currency = MutableLiveData<String>()
    val currency: LiveData<String> = _currency

    private val _legs = MutableLiveData<List<TravelRoute.Leg>>()
    val legs: LiveData<List<TravelRoute.Leg>> = _legs

    private val _createTripsProgress = MutableLiveData<Resource<Boolean>>()
    val createTripsProgress: LiveData<Resource<Boolean>> = _createTripsProgress

    /**
     * Stays null until a link request returns a result, and onBookTravelClick skips navigation
     * while it is null.
     */
    private var bookingUrl: String? = null
    private var carrierName: String? = null
    /**
     * Set by onBookTravelClick and read and reset by the next onArgsFetched, so the dialog fires
     * once per book click.
     */
    private var isBookButtonClicked: Boolean = false

    private val _isDiscoverTimelineVisible = MutableLiveData<Boolean>()
    val isDiscoverTimelineVisible: LiveData<Boolean> = _isDiscoverTimelineVisible

    /**
     * Null until onArgsFetched runs; the book, discover and add-to-trips actions do nothing with
     * it until then.
     */
    private var route: TravelRoute? = null

    private val disposables = CompositeDisposable()

    /**
     * Kept apart from disposables so the clear in onStop does not cancel a pending link request.
     */
    private val bookingUrlDisposables = CompositeDisposable()

    fun onArgsFetched(argumentBundle: TravelConfirmArgumentBundle) {
        if (isBookButtonClicked) _showAddToTripsDialog.value = Unit
        isBookButtonClicked = false
        // Each call starts a new request; earlier ones are not cancelled and stay in
        // bookingUrlDisposables.
        loadBookingUrl(argumentBundle.searchId, argumentBundle.route.id)
        // The taxes amount is added as it is, with no conversion, and the total is labelled in the
        // base price currency.
        _totalPrice.value =
                getTotalPrice(argumentBundle.route, argumentBundle.route.basePrice.currency)
        // For example, 2 adults, 1 child and 1 infant give 4 seats.
        _seatsCount.value = getSeatsCount(argumentBundle)
        _legs.value = argumentBundle.route.legs
        route = argumentBundle.route
    }

    private fun loadBookingUrl(searchId: String, routeId: String) {
        api.execute(BookingUrl.ApiRequest(searchId, routeId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Only the first result is used; a missing body or an empty list shows
                            // the default error toast and leaves bookingUrlResult unchanged.
                            val result : BookingUrl.ApiResponse.Result? = it.body()?.results?.firstOrNull()
                            if (result != null) {

                                carrierName = result.airline

                                val deepLink = result.deepLink

                                bookingUrl = deepLink
                                _bookingUrlResult.postValue(Resource.Success(deepLink))
                            } else {
                                _showToast.value = resourceProvider.getString(R.string.addFlight_errorDefault)
                            }
                        },
                        {
                            // Request failures go to bookingUrlResult as an error, not to the
                            // toast.
                            _bookingUrlResult.postValue(Resource.Error(it))
                        }
                ).addTo(bookingUrlDisposables)
    }

    private fun getTotalPrice(route: TravelRoute, currency: Currency): Price {
        // For example, a base of 120 plus taxes of 30 gives a Price of 150.
        return Price(currency, route.basePrice.amount + route.taxes.amount)
    }

    private fun getSeatsCount(argumentBundle: TravelConfirmArgumentBundle): Int {
        return argumentBundle.adultsCount + argumentBundle.childrenCount + argumentBundle.infantsCount
    }

    fun onBookTravelClick(navigateToKiwiPresentation: (String) -> Unit) {

        sendFirebaseBookEvent()
        isBookButtonClicked = true
        // The flag is already set, so the dialog can appear on return even when there was no link
        // to open.
        bookingUrl?.let { navigateToKiwiPresentation(it) }
    }

    private fun sendFirebaseBookEvent() {
        // The analytics event carries only the first leg's flights, while the price covers the
        // whole route.
        val flights = _legs.value?.firstOrNull()?.flights
        val totalPrice = route?.let { it.basePrice.amount + it.taxes.amount }
        // Uses the route's chosen currency, not the base price currency used by totalPrice.
        val currency = route?.chosenCurrency?.code
        // If any value is missing, the event is skipped without notice.
        if (flights != null && totalPrice != null && currency != null) {
            FirebaseAnalyticsUtils.logBookTravelClicked(flights, totalPrice, currency)
        }
    }

    fun onCloseDiscoverTimelineClick() {
        _isDiscoverTimelineVisible.value = false
    }

    fun onDiscoverTimelineClick(openTimeline: (trip: Trip) -> Unit) {

        // No schedulers are set on this chain, so callbacks run on whatever thread the repository
        // Singles emit on; postValue lets these updates work from any thread.
        route?.let {
            createTripsFromRoute(it)
                    .doOnSubscribe { _createTripsProgress.postValue(Resource.Loading()) }
                    .subscribe(
                            { trips ->
                                for (trip in trips) {
                                    tripsDataBase.save(trip)
                                }
                                // Posted after every trip is saved, so listeners reload a complete
                                // list.
                                eventBus.post(TripListChangedEvent())
                                _createTripsProgress.postValue(Resource.Success(true))
                                // Opens only one trip; an empty list still reports success but
                                // opens nothing.
                                trips.firstOrNull()?.let {
                                    openTimeline(it)
                                }
                            },
                            { _createTripsProgress.postValue(Resource.Error(it)) }
                    ).addTo(disposables)
        }
    }

    /**
     * Does the same work as onDiscoverTimelineClick but goes to the trips list instead of a
     * timeline.
     */
    fun onAddToMyTripsClick(navigateToMyTrips: () -> Unit) {
        route?.let {
            createTripsFromRoute(it)
                    .doOnSubscribe { _createTripsProgress.postValue(Resource.Loading()) }
                    .subscribe(
                            { trips ->
                                for (trip in trips) {
                                    tripsDataBase.save(trip)
                                }
                                eventBus.post(TripListChangedEvent())
                                _createTripsProgress.postValue(Resource.Success(true))
                                navigateToMyTrips()
                            },
                            { _createTripsProgress.postValue(Resource.Error(it)) }
                    ).addTo(disposables)
        }
    }

    /**
     * Builds one Trip per leg, so a route with an outbound and a return leg gives two trips.
     * flatMap merges the inner results as they finish, so the list order follows completion, not
     * necessarily leg order.
     */
    private fun createTripsFromRoute(route: TravelRoute): Single<List<Trip>> {
        return Observable.fromIterable(route.legs)
                .map { leg -> leg.flights }
                .map { legFromList ->
                    legFromList.map { legFlight: TravelRoute.Leg.Flight ->
                        legFlightToFlightConverter.convert(legFlight)
                    }
                }.flatMap { flightList: List<Flight> ->

                    val aircraftTimeline: Single<String> = travelRepository.createTimeline(flightList)
                    // If either Single fails, the zip fails and so does the whole list, which then
                    // ends in onError and nothing is saved.
                    val flightsDetails: Single<List<Flight>> = airportRepository.loadFlightsDetails(flightList)
                    // A fresh id is generated for each leg, so the trips of one route get
                    // different ids.
                    val tripsCombiner = TripCombiner(TripsUtils.generateTripId())
                    Single.zip(aircraftTimeline, flightsDetails, tripsCombiner)
                            .toObservable()

                }.toList()
    }

    /**
     * Copies the fields one by one in the order the Flight constructor takes them.
     */
    class LegFlightToFlightConverter : Converter<TravelRoute.Leg.Flight, Flight> {
        override fun convert(leg: TravelRoute.Leg.Flight): Flight {
            return Flight(
                    leg.airline,
                    leg.number,
                    leg.origin,
                    leg.destination,
                    leg.departureTime,
                    leg.arrivalTime,
                    leg.flightTime
            )
        }

    }

    /**
     * Tied to one pre-generated trip id, it pairs the timeline id from the repository with the
     * detailed flights.
     */
    private class TripCombiner(private val tripId: String) : BiFunction<String, List<Flight>, Trip> {
        override fun apply(timelineId: String, flights: List<Flight>): Trip {
            return Trip(flights, tripId, timelineId)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // clear cancels running trip creation but leaves the container usable, so trips still
        // being built at stop are never saved.
        disposables.clear()
    }

    override fun onCleared() {
        // dispose also makes the container reject later additions, which is fine because the view
        // model is finished.
        bookingUrlDisposables.dispose()
        super.onCleared()
    }
}
