/*
 * Drives the search-based add-flight screen: it holds origin, destination, date, found legs and
 * the chosen leg as LiveData, and the screen calls its handlers and observes the results. onCreate
 * resets all state and starts a location lookup that resolves to the nearest airport, falling back
 * to MetaRepository.DEFAULT_NEAREST_AIRPORT on any error; that airport only fills an empty origin.
 * onSummaryLastFlightFound, which can follow, seeds origin, destination and date from the flights
 * already added. A search runs only when origin, destination and date are all set, and its results
 * are filtered against the last added flight before being published. Airport-text and flight
 * searches share one disposable container that cancelRequests clears, while the location lookup
 * uses its own, so closing an input screen does not stop it.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

import android.location.Location
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briviza.core.domain.entity.Airport
import com.briviza.core.domain.entity.Flight
import com.briviza.core.rx.Resource
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.data.MetaRepository
import com.briviza.travelcompanion.ui.addflight.AddFlightUtils
import com.briviza.travelcompanion.util.AppResourceProvider
import com.briviza.travelcompanion.util.SingleLiveEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.Calendar
import java.util.Date

import org.koin.java.KoinJavaComponent

class FlightBySearchViewModel : ViewModel() {

    companion object {
        private const val LOG_TAG = "FlightBySearchVM"
    }

    /**
     * Holds flight and airport-text searches; cancelRequests and clearViewModel clear it, so those
     * requests can be dropped without touching the location lookup.
     */
    private var disposables = CompositeDisposable()
    /**
     * Holds only the location and nearest-airport chain, and is disposed only in onCleared.
     */
    private val locationDisposables = CompositeDisposable()
    private val resourceProvider: AppResourceProvider by KoinJavaComponent.inject(AppResourceProvider::class.java)
    private val airportRepository: AirportRepository by KoinJavaComponent.inject(AirportRepository::class.java)
    private val metaRepository: MetaRepository by KoinJavaComponent.inject(MetaRepository::class.java)

    val toast: LiveData<String> get() = _toast
    private val _toast = SingleLiveEvent<String>()

    val flightDate: LiveData<Date?> get() = _flightDate
    private val _flightDate = MutableLiveData<Date?>()

    val isConnectingFlight: LiveData<Boolean> get() = _isConnectingFlight
    private val _isConnectingFlight = MutableLiveData<Boolean>()

    val originAirportCode: LiveData<String?> get() = _originAirportCode
    private val _originAirportCode = MutableLiveData<String?>()

    val destinationAirportCode: LiveData<String?> get() = _destinationAirportCode
    private val _destinationAirportCode = MutableLiveData<String?>()

    val foundLegs: LiveData<Resource<List<Flight>>> get() = _foundLegs
    /**
     * Starts as an empty success so observers see no results, rather than a loading or error
     * state, before the first search.
     */
    private var _foundLegs = MutableLiveData<Resource<List<Flight>>>(Resource.Success(emptyList()))

    val selectedFlight: LiveData<Flight?> get() = _selectedFlight
    private val _selectedFlight = MutableLiveData<Flight?>(null)

    val isSearchAvailable get() : LiveData<Boolean> = _isSearchAvailable
    private val _isSearchAvailable = MutableLiveData(false)

    /**
     * The last flight of the list passed to onSummaryLastFlightFound; its dates set the date
     * picker minimum and the result filter. Null when no flights were passed.
     */
    private var lastAddedFlight: Flight? = null


    /**
     * Clearing first empties the origin, which onNearestAirportFound requires before it writes the
     * detected airport.
     */
    fun onCreate() {
        clearViewModel()
        loadLocation()
    }

    fun onSummaryLastFlightFound(forwardFlights: List<Flight>, isReturnFlight: Boolean) {
        // An empty list leaves this null, which also sets the origin to null below, so a later
        // nearest-airport result can still fill it.
        lastAddedFlight = forwardFlights.lastOrNull()
        // preselect the last destination as the next origin
        _originAirportCode.value = lastAddedFlight?.destination?.code
        // Only a follow-up to an existing flight that is not a return counts as connecting; the
        // search later passes this flag to AddFlightUtils.filterFlightByDate.
        _isConnectingFlight.value = lastAddedFlight != null && !isReturnFlight

        if (isReturnFlight) {
            // One WEEK after current arrival as a starting point
            lastAddedFlight?.arrivalDate?.let { arrivalDate ->
                _flightDate.value = Calendar.getInstance().run {
                    time = arrivalDate
                    // Adding one WEEK_OF_MONTH moves the date forward seven days, e.g. an arrival
                    // on 10 March at 14:00 becomes 17 March at 14:00.
                    add(Calendar.WEEK_OF_MONTH, 1)
                    time
                }
            }

            // Pre-select the first departure airport
            // From there we should be returning home
            _destinationAirportCode.value = forwardFlights.firstOrNull()?.origin?.code
        } else {
            // Pre-select the arrival date of the last destination as the date for departure of the next connecting flight
            _flightDate.value = lastAddedFlight?.arrivalDate
        }
        // Recomputed because origin, destination and date may all have changed here.
        updateSearchAvailableState()
    }


    private fun loadLocation() {
        metaRepository.getLocation()
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxConsumerLambdaAdapter { loadNearestOriginAirport(it) },
                           RxConsumerLambdaAdapter {
                               Log.w(LOG_TAG,
                                     "An error occurred while detecting user location. Use default nearest airport.",
                                     it)
                               onNearestAirportFound(MetaRepository.DEFAULT_NEAREST_AIRPORT)
                           })
                .addTo(locationDisposables)
    }


    private fun loadNearestOriginAirport(location: Location) {
        airportRepository.getNearestAirports(location)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isEmpty()) {
                        // Throwing inside map sends an empty result down the error path, so the
                        // default airport is used there too.
                        throw IllegalArgumentException("No nearest airports for location '$location' found!")
                    }
                    it.first()
                }
                .subscribe(RxConsumerLambdaAdapter { onNearestAirportFound(it) },
                           RxConsumerLambdaAdapter {
                               Log.w(LOG_TAG,
                                     "An error occurred while loading NearestAirports for location='$location'. Use default nearest airport.",
                                     it)
                               onNearestAirportFound(MetaRepository.DEFAULT_NEAREST_AIRPORT)
                           })
                .addTo(locationDisposables)
    }

    private fun onNearestAirportFound(nearestAirport: Airport) {
        // An origin already set by the user or by onSummaryLastFlightFound wins over the detected
        // one, since the lookup may finish at any time.
        if (_originAirportCode.value.isNullOrBlank()) {
            _originAirportCode.value = nearestAirport.code
        }
    }

    fun onOriginAirportInputClick(openInputScreen: (currentAirportCode: String?) -> Unit) {
        openInputScreen(_originAirportCode.value)
    }

    fun onDestinationAirportInputClick(openInputScreen: (currentAirportCode: String?) -> Unit) {
        openInputScreen(_destinationAirportCode.value)
    }

    fun onAddDateClick(openDatePicker: (currentSelectedDate: Date, minimalDate: Date) -> Unit) {
        // The picker's lower bound is the last added flight's arrival, or now when there is none;
        // the current choice also defaults to now.
        openDatePicker(_flightDate.value ?: Date(), lastAddedFlight?.arrivalDate ?: Date())
    }

    fun onDateSelected(date: Date?) {
        _flightDate.value = date
        updateSearchAvailableState()
    }

    fun onLegSelected(flight: Flight?) {
        _selectedFlight.value = flight
    }

    fun onSearchClick() {
        val origin = _originAirportCode.value
        val destination = _destinationAirportCode.value
        val date = _flightDate.value
        // Same test as updateSearchAvailableState, so a search never starts with a missing value;
        // the user gets a toast instead.
        if (origin.isNullOrBlank() || destination.isNullOrBlank() || date == null) {
            _toast.value = resourceProvider.getString(R.string.addFlightBySearch_searchErrorNoFlightDescription)
        } else {
            loadLegsFromOriginDestination(origin, destination, date)
        }
    }

    private fun loadLegsFromOriginDestination(originCode: String, destinationCode: String, departureDate: Date) {
        airportRepository.getFlightsByOriginDestination(
                originCode,
                destinationCode,
                departureDate
        ).doOnSubscribe {
            // postValue is used throughout this chain because no observeOn is applied, so these
            // callbacks may run off the main thread; on subscription the old selection is cleared
            // and loading is shown.
            _foundLegs.postValue(Resource.Loading())
            _selectedFlight.postValue(null)
        }
                .subscribe(RxConsumerLambdaAdapter {
                                   // Results are checked against the last added flight's dates,
                                   // and the connecting flag is read when results arrive, not at
                                   // click time.
                                   val filteredFlights =
                                           AddFlightUtils.filterFlightByDate(it, lastAddedFlight?.departureDate, lastAddedFlight?.arrivalDate, _isConnectingFlight.value == true)
                                   _selectedFlight.postValue(null)
                                   if (filteredFlights.isNullOrEmpty()) {
                                       // An empty filtered list becomes an error carrying
                                       // NoResultsFoundException, so the screen can tell "no
                                       // matches" apart from the empty initial success.
                                       _foundLegs.postValue(Resource.Error(NoResultsFoundException()))
                                   } else {
                                       _foundLegs.postValue(Resource.Success(filteredFlights))
                                   }
                               },
                           RxConsumerLambdaAdapter {
                               _foundLegs.postValue(Resource.Error(it))
                               _selectedFlight.postValue(null)
                           })
                .addTo(disposables)
    }

    fun onAddFlightClick(openInSummary: (flight: Flight) -> Unit) {
        // Does nothing while no leg is selected.
        _selectedFlight.value?.let { openInSummary(it) }
    }

    fun onOriginAirportCodeInputDone(airportCode: String) {
        // Blank input is stored as null, so every null-or-blank check treats it as unset.
        _originAirportCode.value = if (airportCode.isBlank()) null else airportCode
        updateSearchAvailableState()
    }

    fun onDestinationAirportCodeInputDone(airportCode: String) {
        _destinationAirportCode.value = if (airportCode.isBlank()) null else airportCode
        updateSearchAvailableState()
    }

    fun loadAirportsFromText(
            text: String,
            onSuccess: (List<Airport>) -> Unit,
            onLoading: () -> Unit,
            onError: () -> Unit
    ) {
        // onLoading runs on subscription; once cancelRequests clears the container, neither
        // onSuccess nor onError is called for this request.
        airportRepository.getAirportsByText(text, true)
                .doOnSubscribe {
                    onLoading()
                }
                .subscribe(RxConsumerLambdaAdapter { onSuccess(it) },
                           RxConsumerLambdaAdapter { onError() })
                .addTo(disposables)
    }

    fun onCloseInputClicked(closeInputScreen: () -> Unit) {
        closeInputScreen()
        // Pending airport-text searches are cancelled after closing, so their callbacks no longer
        // run for the closed input.
        cancelRequests()
    }

    fun onAirportInputDone(closeInputScreen: () -> Unit) {
        closeInputScreen()
        cancelRequests()
    }

    fun cancelRequests() {
        // clear, unlike dispose, leaves the container usable for later searches.
        disposables.clear()
    }


    private fun updateSearchAvailableState() {
        val origin = _originAirportCode.value
        val destination = _destinationAirportCode.value
        val date = _flightDate.value
        _isSearchAvailable.value = origin.isNullOrBlank().not() && destination.isNullOrBlank().not() && date != null
    }

    private fun clearViewModel() {
        _foundLegs.value = Resource.Success(emptyList())
        _flightDate.value = null
        _selectedFlight.postValue(null)
        _originAirportCode.value = null
        _isConnectingFlight.value = false
        _destinationAirportCode.value = null
        // Cancels any search left from a previous use of this ViewModel.
        disposables.clear()
        updateSearchAvailableState()
        lastAddedFlight = null
    }

    override fun onCleared() {
        // dispose makes both containers reject later additions, so nothing may subscribe through
        // them after this.
        locationDisposables.dispose()
        disposables.dispose()
        super.onCleared()
    }
}
