/*
 * Loads the stored trips, splits them into upcoming, current and past lists of UITrip and exposes
 * each list as LiveData, together with counts, an empty flag, timeline progress and toast
 * messages. Lifecycle callbacks drive the flow: ON_CREATE registers with the event bus and runs
 * the first load, and ON_DESTROY unregisters. After each load, the timeline state of every trip
 * with a timeline id is fetched on an IO thread, and each list is posted again with loading or
 * error flags. Bus events either update one trip in place and save it, or reload everything.
 * Opening a timeline reuses a stored id or creates one through the repository, and either path
 * logs an analytics event.
 */
package com.briviza.travelcompanion.ui.trips

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.domain.TripListChangedEvent
import com.briviza.core.domain.entity.Airport
import com.briviza.core.domain.entity.Flight
import com.briviza.core.domain.entity.Trip
import com.briviza.core.network.listoapi.dto.TimelineState
import com.briviza.core.rx.Resource
import com.briviza.paxexperiencenavigation.data.PaxRepository
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.util.AppResourceProvider
import com.briviza.core.Builder
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import com.briviza.travelcompanion.util.SingleLiveEvent
import com.briviza.travelcompanion.util.TripsUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.java.KoinJavaComponent

@Suppress("TooManyFunctions")
class TripsTabViewModel(private val tripsStateService: TripsStateService) : ViewModel(), LifecycleObserver {

    /**
     * Helpers that build the route and flight values passed to the analytics calls.
     */
    companion object {
        private const val LOG_TAG = "TripsTabVM"
        private val UITRIP_TO_TRIP_CONVERTER = UITripToTripConverter()

        /**
         * Joins the airline code and flight number with no separator, so code "XY" with number
         * "12" gives "XY12".
         */
        private fun getFlightNumbers(flights: List<Flight>): List<String> {
            return flights.map { "${it.airline.code}${it.flightNumber}" }
        }

        /**
         * Each flight adds its origin and then its destination, and distinct keeps the first
         * occurrence. Flights A→B and B→C give [A, B, C].
         */
        private fun getRoutes(flights: List<Flight>): List<Airport> {
            return flights.map { listOf(it.origin, it.destination) }.flatten().distinct()
        }

        /**
         * With routes [A, B, C], origin A and destination C, the result is [B]. A null origin or
         * destination removes nothing for that side.
         */
        private fun getConnectingAirports(routes: List<Airport>, originAirport: Airport?, destinationAirport: Airport?): List<Airport> {
            return routes.filter { it != originAirport && it != destinationAirport }
        }
    }

    /**
     * These Koin delegates are lazy, so each dependency is resolved on first access rather than at
     * construction.
     */
    private val resourceProvider: AppResourceProvider by KoinJavaComponent.inject(AppResourceProvider::class.java)
    private val eventBus: EventBus by KoinJavaComponent.inject(EventBus::class.java)
    private val travelRepository: TravelRepository by KoinJavaComponent.inject(TravelRepository::class.java)
    private val paxRepository: PaxRepository by KoinJavaComponent.inject(PaxRepository::class.java)
    private val dataBase: ITripsDatabase by KoinJavaComponent.inject(ITripsDatabase::class.java)

    // region LIVEDATA EXPOSED VARS

    // past trips
    private val _pastUITrips = MutableLiveData<List<UITrip>>()
    // current trips
    private val _currentUITrips = MutableLiveData<List<UITrip>>()
    // upcoming trips
    private val _upcomingUITrips = MutableLiveData<List<UITrip>>()
    // timeline open business in progress
    private val _timelineOpenProgress = MutableLiveData<Resource<String>>()
    // trips list is empty
    private val _isTripsListEmpty = MutableLiveData<Boolean>()
    // trips count
    private val _tripsCounts = MutableLiveData<TripsCounts>()

    // toast message
    private val _toast = SingleLiveEvent<String>()

    // endregion

    val pastTrips:LiveData<List<UITrip>> get() = _pastUITrips
    val currentTrips:LiveData<List<UITrip>> get() = _currentUITrips
    val upcomingTrips:LiveData<List<UITrip>> get() = _upcomingUITrips
    val timelineOpenProgress:LiveData<Resource<String>> get() = _timelineOpenProgress
    val isTripsListEmpty:LiveData<Boolean> get() = _isTripsListEmpty
    internal val tripsCounts:LiveData<TripsCounts> get() = _tripsCounts
    val toast:LiveData<String> get() = _toast

    /**
     * Holds the subscriptions from deleteTrip and openNewTimelineId. Only cancelRequests clears
     * it.
     */
    private val disposables = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // EventBus throws if an already registered subscriber registers again, so a repeated
        // ON_CREATE must check first.
        if (!eventBus.isRegistered(this))
            eventBus.register(this)
        loadTrips()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        eventBus.unregister(this)
    }

    // Displays trips fetched from local storage
    private fun loadTrips() {

        // The database read is synchronous and runs on the calling thread.
        val trips = dataBase.readAll()
        _isTripsListEmpty.postValue(trips.isEmpty())
        // One builder is reused for every trip. Each build reads whatever trip and tripSection
        // were assigned last, so both are set before every call to build.
        val builder = UITripBuilder()

        // fills live data for upcoming trips
        val upcomingTrips = TripsUtils.getUpcomingTrips(trips)
        val uiUpcomingTrips = TripsUtils.getTripsSortedByDepartureDate(upcomingTrips)
                .map { trip -> builder.also { it.trip = trip }.also { it.tripSection = UITrip.UITripSection.UPCOMING }.build() }
        // Setting value directly, rather than posting it, requires the main thread, so loadTrips
        // must be called from there.
        _upcomingUITrips.value = uiUpcomingTrips

        // fills live data for current trips
        val currentTrips = TripsUtils.getCurrentTrips(trips, upcomingTrips)
        val uiCurrentTrips = TripsUtils.getTripsSortedByDepartureDate(currentTrips)
                .map { trip -> builder.also { it.trip = trip }.also { it.tripSection = UITrip.UITripSection.CURRENT }.build() }
        _currentUITrips.value = uiCurrentTrips

        // fills live data for past trips
        val pastTrips = TripsUtils.getPastTrips(trips, upcomingTrips, currentTrips)
        val uiPastTrips = TripsUtils.getTripsSortedByDepartureDate(pastTrips)
                .map { trip -> builder.also { it.trip = trip }.also { it.tripSection = UITrip.UITripSection.PAST }.build() }
        _pastUITrips.value = uiPastTrips

        // The counts come from the unsorted filtered lists, whose sizes match the sorted UI lists.
        _tripsCounts.value = TripsCounts(upcomingTrips.size, currentTrips.size, pastTrips.size)

        // These calls read back the lists just set. The fallback to an empty list only applies if
        // a value is null.
        postTripsTimelineStatus(_pastUITrips.value ?: emptyList(), _pastUITrips)
        postTripsTimelineStatus(_currentUITrips.value ?: emptyList(), _currentUITrips)
        postTripsTimelineStatus(_upcomingUITrips.value ?: emptyList(), _upcomingUITrips)
    }

    /**
     * Fetches each trip's timeline state and flags it as loading or failed. The UITrip objects are
     * changed in place, and the copied list is posted. An empty input returns at once without
     * posting.
     */
    private fun postTripsTimelineStatus(trips:List<UITrip>, liveDataToUpdate:MutableLiveData<List<UITrip>>) {
        if (trips.isEmpty())
            return
        // These are the in-progress states. The same set is used when handling state events.
        val processingStates = listOf(TimelineState.CREATING, TimelineState.PROCESSING, TimelineState.UPDATING)
        // The copy is what gets posted. Its elements are the same UITrip instances that are
        // changed below.
        val tripsMutableList = trips.toMutableList()
        Observable.fromIterable(trips)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // A trip without a timeline id is skipped, and the trips after it are still
                    // checked.
                    val timelineId = it.timelineId ?: return@flatMap Observable.empty<Unit>()
                    paxRepository.getTimelineState(timelineId)
                            .map { timelineStateResponse ->
                                if (processingStates.contains(timelineStateResponse.state) && !it.timelineHasBeenCreated) {
                                    it.isLoadingTimeline = true
                                    it.isInError = false
                                    tripsStateService.launchBackgroundGetTimelineReady(timelineId, it.tripSection)
                                } else if (timelineStateResponse.state == TimelineState.FAILED) {
                                    it.isInError = true
                                }
                                // Writes the changed trip back at the index of the first element
                                // equal to it.
                                tripsMutableList[tripsMutableList.indexOf(it)] = it
                            }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d(LOG_TAG, "update livedata")
                    liveDataToUpdate.postValue(tripsMutableList)
                }, {
                    Log.e(LOG_TAG, "error while updating livedata")
                    liveDataToUpdate.postValue(tripsMutableList)
                })
    }

    // === ACTION FUNCTIONS ===
    fun deleteTrip(tripId: String, timelineId: String?) {
        // Only a trip with a timeline id is deleted. After the deletion succeeds, the lists are
        // rebuilt from the database.
        timelineId?.let {
            travelRepository.deleteTimeline(it)
                    .subscribe({
                        loadTrips()
                    }, {
                        _toast.value = resourceProvider.getString(R.string.error_default_message)
                    }).addTo(disposables)
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the LiveData values can be read
     * safely.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTripTimelineStateChangedEvent(event: TimelineStateUpdatedEvent) {
        // The event is ignored if no shown trip has this timeline id.
        val trip = listOfNotNull(_pastUITrips.value,_currentUITrips.value,_upcomingUITrips.value)
                .flatten()
                .firstOrNull { it.timelineId == event.timelineId } ?: return
        // The trip's section selects which of the three lists is updated.
        val tripLiveData = getTripLiveData(trip.tripSection)
        val processingStates = listOf(TimelineState.CREATING, TimelineState.PROCESSING, TimelineState.UPDATING)
        // The trip is removed, changed and re-added, then the list is sorted again so it keeps
        // departure-date order. If the LiveData has no value, list stays null.
        val list = tripLiveData.value?.let {
            val mutablelist = it.toMutableList()
            mutablelist.remove(trip)
            trip.isLoadingTimeline = processingStates.contains(event.timelineState)
            trip.isInError = event.timelineState == TimelineState.FAILED
            mutablelist.add(trip)
            TripsUtils.getUITripsSortedByDepartureDate(mutablelist.toList())
        }
        // Only READY or COMPLETED marks the timeline as created. Any other state stores false.
        val timelineHasBeenCreated = event.timelineState == TimelineState.READY || event.timelineState == TimelineState.COMPLETED
        // The database copy is saved even when the LiveData list was null.
        UITRIP_TO_TRIP_CONVERTER.convert(trip).let {
            dataBase.save(it.copy(timelineHasBeenCreated = timelineHasBeenCreated))
        }
        tripLiveData.postValue(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTripListChangedEvent(tripTimelineDeletedEvent: TripListChangedEvent) {
        // Any change to the trip list rebuilds all three lists from the database.
        loadTrips()
    }

    fun onOpenTimelineClick(uiTrip: UITrip, openTimelineNavigate: (Trip) -> Unit) {
        // If the timeline has already been created, open it directly, otherwise create a new one
        val trip = UITRIP_TO_TRIP_CONVERTER.convert(uiTrip)
        // A stored timeline id is opened directly. A missing id starts creation, which navigates
        // only after the request succeeds.
        trip.timelineId?.let {
            logOnSavedTimelineOpened(trip, it)
            openTimelineNavigate.invoke(trip)
        } ?: openNewTimelineId(trip, openTimelineNavigate)
    }

    fun onErrorTimelineClick(uiTrip: UITrip, onErrorAction: (UITrip) -> Unit) {
        onErrorAction.invoke(uiTrip)
    }

    /**
     * The map is built on every call. A section without an entry throws a NullPointerException.
     */
    private fun getTripLiveData(tripSection: UITrip.UITripSection) : MutableLiveData<List<UITrip>> = mapOf(
            UITrip.UITripSection.PAST to _pastUITrips,
            UITrip.UITripSection.CURRENT to _currentUITrips,
            UITrip.UITripSection.UPCOMING to _upcomingUITrips
    )[tripSection] ?: throw NullPointerException("The trip section you passed doesn't exist")

    private fun openNewTimelineId(trip: Trip, openTimelineNavigate: (Trip) -> Unit) {
        travelRepository
                .createTimeline(trip.flights)
                .doOnSubscribe {
                    // Loading is posted when the request is subscribed, so it comes before Success
                    // or Error.
                    _timelineOpenProgress.postValue(Resource.Loading())
                }
                .subscribe({ timelineId ->
                    trip.timelineId = timelineId
                    // The trip is saved before loadTrips runs, so the rebuilt lists include the
                    // new timeline id.
                    dataBase.save(trip)
                    logOnNewTimelineCreated(trip, timelineId)
                    loadTrips()
                    _timelineOpenProgress.postValue(Resource.Success(timelineId))
                    // Navigation happens only after the id has been stored and Success has been
                    // posted.
                    openTimelineNavigate.invoke(trip)
                }, {
                    _timelineOpenProgress.postValue(Resource.Error(it))
                }).addTo(disposables)
    }

    /**
     * The origin comes from the first flight and the destination from the last. With no flights,
     * the names and codes are empty strings and the date is the current time.
     */
    private fun logOnNewTimelineCreated(trip: Trip, timelineId: String) {
        val originAirport = trip.flights.firstOrNull()?.origin
        val destinationAirport = trip.flights.lastOrNull()?.destination
        val routes = getRoutes(trip.flights)
        val connectingAirports = getConnectingAirports(routes, originAirport, destinationAirport)
        val flightNumbers = getFlightNumbers(trip.flights)
        val departureDate = trip.flights.firstOrNull()?.departureDate
        val returnDate = trip.flights.lastOrNull()?.arrivalDate
        // A layover date is sent only with three or more flights. For flights A→B, B→C and C→D, it
        // is the departure of B→C.
        val departureDateLayover = if (trip.flights.size > 2) trip.flights[1].departureDate else null
        FirebaseAnalyticsUtils.logTimelineCreated(originAirport?.airportName
                ?: "", destinationAirport?.airportName
                ?: "", originAirport?.code
                ?: "", destinationAirport?.code
                ?: "", trip.flights.map { it.airline }, trip.flights.size > 1, connectingAirports, routes, trip.flights.firstOrNull()?.departureDate
                ?: Date(), flightNumbers, departureDateLayover, returnDate, departureDate, timelineId)
    }

    /**
     * Unlike the creation log, the layover date here is the second flight's departure whenever
     * there are at least two flights.
     */
    private fun logOnSavedTimelineOpened(trip: Trip, timelineId: String) {
        val originAirport = trip.flights.firstOrNull()?.origin
        val destinationAirport = trip.flights.lastOrNull()?.destination
        val routes = getRoutes(trip.flights)
        val connectingAirports = getConnectingAirports(routes, originAirport, destinationAirport)
        val flightNumbers = getFlightNumbers(trip.flights)
        FirebaseAnalyticsUtils.logTimelineOpened(originAirport?.airportName
                ?: "", destinationAirport?.airportName
                ?: "", originAirport?.code
                ?: "", destinationAirport?.code
                ?: "", trip.flights.map { it.airline }, trip.flights.size > 1, connectingAirports, routes, trip.flights.firstOrNull()?.departureDate
                ?: Date(), flightNumbers, trip.flights.getOrNull(1)?.departureDate, timelineId)
    }

    // === OTHER PUBLIC FUNCTIONS ===

    fun onTimelineAlertDeleteClick(uiTrip: UITrip) {
        deleteTrip(uiTrip.tripId, uiTrip.timelineId)
    }

    fun getTripWithTimelineId(timelineId: String): Trip? {
        // Scans every stored trip and returns the first with a matching timeline id, or null.
        return dataBase.readAll().firstOrNull { it.timelineId == timelineId }
    }


    // === UTILS ===

    inner class UITripBuilder : Builder<UITrip> {
        lateinit var trip: Trip
        lateinit var tripSection: UITrip.UITripSection

        override fun build(): UITrip {
            // Only trip is checked. An unset tripSection fails with
            // UninitializedPropertyAccessException when it is read below.
            if (!::trip.isInitialized)
                throw IllegalStateException("Trip should be initialized first to use this builder")

            return UITrip(trip.flights, trip.tripId, trip.timelineId, trip.timelineHasBeenCreated, false, tripSection = tripSection)
        }
    }

    fun cancelRequests() {
        // clear disposes the pending delete and create requests but leaves the container usable
        // for later subscriptions.
        disposables.clear()
    }

}
