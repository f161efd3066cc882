/*
 * Holds the flights of a trip being created or edited, exposes them and derived state through
 * LiveData, and saves them as a trip with a timeline. Screens first pass context through
 * onTripIdSet, onIsReturnTripSet and onAddFlightMode, then add or delete flights, and each change
 * recomputes forwardLegInfo from the current list. Saving loads flight details through the airport
 * repository, falling back to the plain flights on error, then gets a timeline id from the travel
 * repository and stores the trip with that id in the database. Save progress and error messages
 * reach the screen through saveTripProgress and toast.
 */
package com.briviza.travelcompanion.ui.summary

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.domain.entity.Flight
import com.briviza.core.domain.entity.Trip
import com.briviza.core.rx.Resource
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import com.briviza.travelcompanion.util.AppResourceProvider
import com.briviza.travelcompanion.util.Error400Exception
import com.briviza.travelcompanion.util.Error409Exception
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import com.briviza.travelcompanion.util.SingleLiveEvent
import com.briviza.travelcompanion.util.TripsUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.koin.java.KoinJavaComponent.inject

class SummaryViewModel : ViewModel() {
    companion object {
        private const val LOG_TAG = "SummaryViewModel"
    }

    /**
     * Each dependency is resolved from Koin lazily, on first access.
     */
    private val tripsDatabase: ITripsDatabase by inject(ITripsDatabase::class.java)
    private val airportRepository: AirportRepository by inject(AirportRepository::class.java)
    private val travelRepository: TravelRepository by inject(TravelRepository::class.java)
    private val resourceProvider: AppResourceProvider by inject(AppResourceProvider::class.java)

    /**
     * Null until onTripIdSet runs or saveTrip generates an id, which is kept so later saves reuse
     * the same id.
     */
    private var tripId: String? = null
    /**
     * Decides whether forwardLegInfo is filled and whether the add-return option is shown.
     */
    private var isAddingReturnTrip: Boolean = false
    private var addFlightMode: AddFlightMode = AddFlightMode.LET_USER_CHOOSE

    enum class ScreenMode {
        CREATING,
        EDITING
    }

    val screenMode: LiveData<ScreenMode>
        get() = _screenMode

    val forwardLegInfo: LiveData<LegInfo?>
        get() = _forwardLegInfo

    val flights: LiveData<MutableList<Flight>>
        get() = _flights

    val isAddReturnVisible: LiveData<Boolean>
        get() = _isAddReturnVisible

    val saveTripProgress: LiveData<Resource<Boolean?>>
        get() = _saveTripProgress

    val toast: LiveData<String>
        get() = _toast

    /**
     * Starts as CREATING; onTripIdSet switches it to EDITING and clearViewModel switches it back.
     */
    private val _screenMode = MutableLiveData(ScreenMode.CREATING)
    private val _forwardLegInfo = MutableLiveData<LegInfo?>()
    /**
     * One list instance is changed in place and then reassigned to the LiveData, so observers are
     * notified but receive the same object each time.
     */
    private val _flights = MutableLiveData<MutableList<Flight>>(mutableListOf())
    private val _isAddReturnVisible = MutableLiveData<Boolean>()
    private val _saveTripProgress = MutableLiveData<Resource<Boolean?>>()
    /**
     * Receives the error messages set by onSaveTripClick.
     */
    private val _toast = SingleLiveEvent<String>()

    fun onTripIdSet(tripId: String) {
        this.tripId = tripId
        _screenMode.value = ScreenMode.EDITING
        // read trip only if not already loaded
        val loadedFlights = _flights.value
        // A non-empty list is kept as it is, so flights already added in this session are not
        // replaced by the stored copy.
        if (loadedFlights.isNullOrEmpty()) {
            val legs = readLegs(tripId)
            _flights.value = legs
            // Uses the current return-trip flag, so if onIsReturnTripSet is called later, it
            // recomputes forwardLegInfo.
            updateForwardFlights(legs, isAddingReturnTrip)
        }
    }

    fun onIsReturnTripSet(isAddingReturnTrip: Boolean) {
        this.isAddingReturnTrip = isAddingReturnTrip
        // The add-return option is hidden while a return trip is being added.
        _isAddReturnVisible.value = !isAddingReturnTrip
        // With no list yet, an empty list is passed, which sets forwardLegInfo to null.
        _flights.value?.let { updateForwardFlights(it, isAddingReturnTrip) }
            ?: updateForwardFlights(listOf(), isAddingReturnTrip)
    }

    fun onAddFlightMode(addFlightMode: AddFlightMode) {
        this.addFlightMode = addFlightMode
    }

    fun addFlight(flight: Flight) {
        _flights.value?.let {
            // A flight already in the list, compared by equals, is ignored and no update is sent.
            if (!it.contains(flight)) {
                it.add(flight)
                sortFlights(it)
                _flights.value = it
                updateForwardFlights(it, isAddingReturnTrip)
            }
        }
    }

    fun deleteFlight(flight: Flight) {
        _flights.value?.let {
            if (it.contains(flight)) {
                it.remove(flight)
                _flights.value = it
                updateForwardFlights(it, isAddingReturnTrip)
            }
        }
    }

    /**
     * For a return trip, the leg runs from the first flight's origin to the last flight's
     * destination; with sorted flights A→B and B→C it becomes LegInfo(C code, C name, A code, A
     * name). In every other case, including an empty list, it is null.
     */
    private fun updateForwardFlights(flights: List<Flight>, isReturnTrip: Boolean) {
        if (isReturnTrip && flights.isNotEmpty()) {
            _forwardLegInfo.value =
                LegInfo(
                    flights.last().destination.code,
                    flights.last().destination.airportName,
                    flights.first().origin.code,
                    flights.first().origin.airportName
                )
        } else {
            _forwardLegInfo.value = null
        }
    }

    fun onSaveTripClick(buttonLabel: String, then: () -> Unit) {
        // Add-to-trips analytics is logged only while a new trip is being created.
        if (screenMode.value == ScreenMode.CREATING) {
            FirebaseAnalyticsUtils.logAddToTripsClicked(buttonLabel)
        }
        saveTrip().subscribe(
            { then() },
            { throwable: Throwable? -> // On save trip failed
                when (throwable) {
                    // show an error message for a 409 error
                    is Error409Exception -> {
                        // A 409 shows its message and still calls then(), so the flow goes on as
                        // after a successful save.
                        _toast.value =
                            resourceProvider.getString(R.string.summary_errorFlightAlreadyExisting)
                        then()
                    }

                    is Error400Exception -> {
                        // A 400 shows its message without calling then(); any other error type
                        // shows nothing and does not call then().
                        _toast.value =
                            resourceProvider.getString(R.string.addFlight_searchErrorNoFlightDescription)
                    }
                }
            }
        )
    }

    fun onAddReturnClick(then: (AddFlightMode) -> Unit) {
        // The callback runs only after a successful save and receives the mode set by
        // onAddFlightMode.
        saveTrip().subscribe(
            { then.invoke(addFlightMode) },
            { throwable: Throwable? -> Unit }
        )
    }

    fun onAddConnectingFlightClick(then: (AddFlightMode) -> Unit) {
        then.invoke(addFlightMode)
    }

    private fun saveTrip(): Single<Unit> {
        // An id is generated only once and is written back to the field.
        val tripId = tripId ?: TripsUtils.generateTripId().also { tripId = it }
        var trip: Trip? = null
        // A null flight list is saved as an empty one.
        return createDetailedTrip(tripId, _flights.value ?: mutableListOf())
            .map { it }
            .flatMap { createTimeline(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _saveTripProgress.postValue(Resource.Loading()) }
            .doOnSuccess { data: Unit? ->
                trip?.let { tripsDatabase.save(it) }
                // postValue is used, so the progress update reaches observers asynchronously on
                // the main thread.
                _saveTripProgress.postValue(Resource.Success(true))
            }
            .doOnError { error: Throwable ->
                // On save trip failed
                _saveTripProgress.postValue(Resource.Error(error))
            }
    }

    private fun createTimeline(trip: Trip): Single<Unit> {
        return travelRepository.createTimeline(trip.flights)
            .map { id: String ->
                val tripWithId = trip.copy(timelineId = id)
                // The trip is stored with the timeline id returned by the repository, so the
                // database keeps the link between the two.
                tripsDatabase.save(tripWithId)
                Unit
            }
    }

    /**
     * A failure to load details does not fail the save: it is logged, and the trip is built from
     * the flights as they were passed.
     */
    private fun createDetailedTrip(tripId: String, flights: List<Flight>): Single<Trip> {
        val retrievedDetailedFlights = airportRepository.loadFlightsDetails(flights)

        return retrievedDetailedFlights.map { detailedLegs ->
            Trip(
                tripId = tripId,
                flights = detailedLegs
            )
        }.onErrorReturn { error: Throwable ->
            Log.w(LOG_TAG, "Unable to load legs details for trip id='$tripId'", error)
            Trip(
                tripId = tripId,
                flights = flights
            )
        }
    }

    /**
     * An unknown trip id gives an empty list; stored flights are copied into a new list and
     * sorted.
     */
    private fun readLegs(tripId: String): MutableList<Flight> {
        val flights: List<Flight>? = tripsDatabase.read(tripId)?.flights
        val flightsList: MutableList<Flight> = flights?.toMutableList() ?: mutableListOf()
        sortFlights(flightsList)
        return flightsList
    }

    fun clearViewModel() {
        // The id is dropped, so the next save generates a new trip id.
        tripId = null
        _screenMode.value = ScreenMode.CREATING
        // The old list is emptied in place before it is replaced, so any code still holding that
        // instance sees it empty.
        _flights.value?.clear()
        _flights.value = mutableListOf()
    }

    private fun sortFlights(flights: MutableList<Flight>) {
        // Lists of zero or one flight are left as they are; sortBy is stable, so flights with
        // equal arrival dates keep their order.
        if (flights.size > 1) {
            flights.sortBy { flight ->
                flight.arrivalDate
            }
        }
    }
}
