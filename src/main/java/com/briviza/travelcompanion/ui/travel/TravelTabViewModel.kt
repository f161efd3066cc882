/*
 * Backs the travel tab by holding the origin and destination airports, airport search results,
 * travel directions and filter states as LiveData. A location, taken either from loadLocation or
 * from a permission change delivered over EventBus, is turned into a nearest airport. If that
 * fails or takes more than 30 seconds, the default airport is used instead, and whichever airport
 * results becomes the origin. Typed text starts an airport search, and choosing a result fills
 * whichever input is selected. Each selection then loads either every permitted direction from the
 * origin or the single origin-to-destination direction. Three disposable groups are cleared before
 * each new request of their kind, and the lifecycle callbacks register with EventBus on create and
 * clear everything on destroy.
 */
package com.briviza.travelcompanion.ui.travel

import android.location.Location
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

import com.briviza.core.domain.entity.Airport
import com.briviza.core.rx.Resource
import com.briviza.core.rx.Resource.Error
import com.briviza.core.rx.Resource.Loading
import com.briviza.core.rx.Resource.Success
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.data.MetaRepository
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.domain.LocationPermissionState
import com.briviza.travelcompanion.domain.entity.TravelDirection
import com.briviza.travelcompanion.ui.traveldetails.TravelDetailsArgumentBundle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.java.KoinJavaComponent.inject

class TravelTabViewModel : ViewModel(), LifecycleObserver {
    companion object {
        private const val LOG_TAG = "TravelTabViewModel"
        private const val MIN_SEARCH_STRING_LENGTH = 2
        /**
         * 30 seconds becomes 30000 milliseconds; it is passed to timeout() together with
         * TimeUnit.MILLISECONDS.
         */
        private val NEAREST_CONNECTIONS_REQUEST_TIMEOUT = TimeUnit.SECONDS.toMillis(30)
    }

    private val eventBus by inject<EventBus>(EventBus::class.java)
    private val airportRepository by inject<AirportRepository>(AirportRepository::class.java)
    private val travelRepository by inject<TravelRepository>(TravelRepository::class.java)
    private val metaRepository by inject<MetaRepository>(MetaRepository::class.java)

    /**
     * Each group is only ever cleared, never disposed, so it keeps accepting new subscriptions
     * after a cancel.
     */
    private var airportSearchDisposables = CompositeDisposable()
    private var destinationsSearchDisposables = CompositeDisposable()
    private val locationDisposables = CompositeDisposable()

    /**
     * Decides which airport a tapped search result fills in onFoundAirportSelected; it starts on
     * ORIGIN.
     */
    private val _selectedInput = MutableLiveData(SelectedInput.ORIGIN)
    val selectedInput: LiveData<SelectedInput>
        get() = _selectedInput

    private var lastOriginAirportInputText = ""
    private val _originAirport = MutableLiveData<Airport?>()
    val originAirport: LiveData<Airport?>
        get() = _originAirport
    private val _destinationAirport = MutableLiveData<Airport?>()
    val destinationAirport: LiveData<Airport?>
        get() = _destinationAirport

    /**
     * Starts as an empty Success rather than Loading, so an untouched screen shows an empty list.
     */
    private val _foundAirports = MutableLiveData<Resource<List<Airport>>>(Resource.Success(emptyList()))
    val foundAirports: LiveData<Resource<List<Airport>>>
        get() = _foundAirports
    private val _foundTravelDirections = MutableLiveData<Resource<List<TravelDirection>>>(Resource.Success(emptyList()))
    val foundTravelDestinations = _foundTravelDirections as LiveData<Resource<List<TravelDirection>>>

    /**
     * noFilter is true when no filter is active and becomes null once either other filter is
     * false; the pcr and quarantine values only ever move between null and false.
     */
    private val _noFilter = MutableLiveData<Boolean?>(true)
    val noFilter = _noFilter as LiveData<Boolean?>
    private val  _pcrFilter = MutableLiveData<Boolean?>(null)
    val pcrFilter = _pcrFilter as  LiveData<Boolean?>
    private val  _quarantineFilter = MutableLiveData<Boolean?>(null)
    val quarantineFilter = _quarantineFilter as LiveData<Boolean?>

    /**
     * Drops any pending airport search before handing the bundle on, so a late result cannot post
     * into foundAirports.
     */
    fun onTravelItemClicked(travelDirection: TravelDirection, then: (TravelDetailsArgumentBundle) -> Unit) {
        cancelSearchAirportRequest()
        then(TravelDetailsArgumentBundle(travelDirection.originAirportInfo, travelDirection.destinationAirportInfo, travelDirection.destination, travelDirection.measuresOverview))
    }

    /**
     * The default empty text is below MIN_SEARCH_STRING_LENGTH, so switching inputs without text
     * just clears the result list.
     */
    fun onSelectedInputChanged(selectedInput: SelectedInput, textInSelectedInput: String = "") {
        _selectedInput.value = selectedInput
        searchForAirports(textInSelectedInput)
    }

    fun onOriginAirportTextChanged(text: String) {
        lastOriginAirportInputText = text
        searchForAirports(text)
    }

    fun onDestinationAirportTextChanged(text: String) {
      searchForAirports(text)
    }

    fun onClearDestinationAirportInputClicked() {
        _destinationAirport.value = null
    }

    /**
     * Both codes present loads one direction; only an origin loads all permitted directions; with
     * no origin nothing is reloaded, even if a destination is set.
     */
    fun onTryAgainClick() {
        val originAirportCode = _originAirport.value?.code
        val destinationAirportCode = _destinationAirport.value?.code
        when {
            !originAirportCode.isNullOrBlank() && !destinationAirportCode.isNullOrBlank() -> loadSpecificDestination(originAirportCode, destinationAirportCode)
            !originAirportCode.isNullOrBlank() -> loadPossibleDestinations(originAirportCode)
        }
    }

    /**
     * Runs on the main thread for any delivered permission state; the state's value is ignored and
     * the location is always reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationPermissionStateChanged(locationPermissionState: LocationPermissionState) {
        loadLocation()
    }

    fun loadLocation() {
        // Any location error falls back to MetaRepository.DEFAULT_NEAREST_AIRPORT, so an origin is
        // still chosen.
        metaRepository.getLocation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { location -> loadNearestAirport(location) },
                { error ->
                    Log.w(LOG_TAG, "An error occurred while detecting user location. Use default nearest airport.", error)
                    onNearestAirportFound(MetaRepository.DEFAULT_NEAREST_AIRPORT)
                })
            .addTo(locationDisposables)
    }

    private fun loadNearestAirport(location: Location) {
        // If no list arrives within 30 s, the fallback Observable emits a TimeoutException, which
        // reaches the error handler and selects the default airport.
        airportRepository.getNearestAirports(location)
            .timeout(NEAREST_CONNECTIONS_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS, Observable.error(TimeoutException()))
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // An empty result is turned into an error so it takes the same default-airport
                // path as a timeout or network failure.
                if (it.isEmpty()) {
                    throw IllegalArgumentException("No nearest airports for location '$location' found!")
                }
                // The first entry is treated as the nearest, which relies on the order the
                // repository returns.
                return@map it.first()
            }
            .subscribe(
                { nearestAirport -> onNearestAirportFound(nearestAirport) },
                { error ->
                    Log.w(LOG_TAG, "An error occurred while loading NearestAirports for location='$location'. Use default nearest airport.", error)
                    onNearestAirportFound(MetaRepository.DEFAULT_NEAREST_AIRPORT)
                })
            .addTo(locationDisposables)
    }

    private fun onNearestAirportFound(nearestAirport: Airport) {
        // Fills foundAirports with matches for the airport's code, then makes it the origin, which
        // also starts loading destinations.
        searchForAirports(nearestAirport.code)
        onOriginAirportSelected(nearestAirport)
    }

    /**
     * Cancels and clears before the length check, so short text still wipes stale results: "A"
     * leaves an empty Success with no request, while "AM" starts a search.
     */
    private fun searchForAirports(inputText: String) {
        cancelSearchAirportRequest()
        clearFoundAirports()

        if (inputText.length < MIN_SEARCH_STRING_LENGTH) return

        // postValue is used because the repository stream has no observeOn here and may emit off
        // the main thread; doOnSubscribe posts Loading first.
        airportRepository.getAirportsByText(inputText, false)
            .doOnSubscribe { _foundAirports.postValue(Loading()) }
            .subscribe(
                { foundAirports -> _foundAirports.postValue(Success(foundAirports)) },
                { error -> _foundAirports.postValue(Error(error)) }
            )
            .addTo(airportSearchDisposables)
    }

    private fun clearFoundAirports() {
        // Uses value rather than postValue, so it must run on the main thread, which holds for the
        // callers shown.
        _foundAirports.value = Success(emptyList())
    }

    fun onFoundAirportSelected(airport: Airport, closeAirportsInputScreen: () -> Unit = {}) {
        cancelSearchAirportRequest()
        // A null selectedInput falls into the else branch, so the airport is ignored but the
        // screen still closes.
        when(_selectedInput.value) {
            SelectedInput.ORIGIN -> onOriginAirportSelected(airport)
            SelectedInput.DESTINATION -> onDestinationAirportSelected(airport)
            else -> {/*do nothing*/}
        }
        closeAirportsInputScreen()
    }

    private fun onOriginAirportSelected(airport: Airport) {
        _originAirport.value = airport

        val destinationAirport = _destinationAirport.value
        // An origin change keeps an existing destination and reloads just that pair; with no
        // destination, all permitted directions are listed.
        if (destinationAirport != null) {
            loadSpecificDestination(airport.code, destinationAirport.code)
        } else {
            loadPossibleDestinations(airport.code)
        }
    }

    private fun onDestinationAirportSelected(airport: Airport) {
        _destinationAirport.value = airport
        // Without an origin, the destination is only stored; loading waits until an origin is
        // selected.
        _originAirport.value?.let { originAirport ->
            loadSpecificDestination(originAirport.code, airport.code)
        }
    }

    fun onInputDone(closeAirportsInputScreen: () -> Unit) {
        cancelSearchAirportRequest()
        closeAirportsInputScreen()
    }

    private fun cancelSearchAirportRequest() {
        airportSearchDisposables.clear()
    }

    private fun loadPossibleDestinations(originAirportCode: String) {
        // The filter values are read when this is called, so filterSelected must update them
        // before it triggers the reload.
        cancelAllSearchDestinationsRequest()

        travelRepository.getPermittedTravelDirections(originAirportCode, _pcrFilter.value, _quarantineFilter.value)
            .doOnSubscribe { _foundTravelDirections.postValue(Loading()) }
            .subscribe(
                { foundTravelDirections -> _foundTravelDirections.postValue(Success(foundTravelDirections)) },
                { error -> _foundTravelDirections.postValue(Error(error)) }
            )
            .addTo(destinationsSearchDisposables)
    }

    private fun loadSpecificDestination(originAirportCode: String, destinationAirportCode: String) {
        cancelAllSearchDestinationsRequest()

        travelRepository.getTravelDirection(originAirportCode, destinationAirportCode)
            .doOnSubscribe { _foundTravelDirections.postValue(Loading()) }
            .subscribe(
                { foundTravelDirection -> _foundTravelDirections.postValue(Success(listOf(foundTravelDirection))) },
                { error -> _foundTravelDirections.postValue(Error(error)) }
            )
            .addTo(destinationsSearchDisposables)
    }

    private fun cancelAllSearchDestinationsRequest() {
        destinationsSearchDisposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreateEvent() {
        // EventBus throws if the same subscriber registers twice, so repeated ON_CREATE events are
        // guarded.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyEvent() {
        // Cancels the location, search and destination requests so no callback posts after the
        // owner is destroyed.
        locationDisposables.clear()
        cancelSearchAirportRequest()
        cancelAllSearchDestinationsRequest()
        eventBus.unregister(this)
    }

    /**
     * Example: NO_PCR with pcr null sets it to false and noFilter to null; pressing NO_PCR again
     * sets pcr back to null and noFilter to true unless quarantine is still false. NO_FILTER
     * resets all three, and onTryAgainClick then refetches with the new values.
     */
    fun filterSelected(filter: Filter) {
        when(filter) {
            Filter.NO_FILTER -> {
                _noFilter.value = true
                _pcrFilter.value = null
                _quarantineFilter.value = null
            }
            Filter.NO_PCR -> {
                _pcrFilter.value = contraryTrueOrNull(_pcrFilter.value)
                _noFilter.value = if (_pcrFilter.value == false || _quarantineFilter.value == false) null else true
            }
            Filter.NO_QUARANTINE -> {
                _quarantineFilter.value = contraryTrueOrNull(_quarantineFilter.value)
                _noFilter.value = if (_pcrFilter.value == false || _quarantineFilter.value == false) null else true
            }
        }
        onTryAgainClick()
    }

    // Maps false to null and anything else (null or true) to false
    fun contraryTrueOrNull(filter: Boolean?): Boolean? = if (filter == false) null else false

    /**
     * NO_FILTER resets both filters, while NO_PCR and NO_QUARANTINE each toggle their own filter.
     */
    enum class Filter {
        NO_FILTER, NO_PCR, NO_QUARANTINE
    }
}
