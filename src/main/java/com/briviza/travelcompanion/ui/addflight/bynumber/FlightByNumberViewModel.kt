/*
 * Holds the state of a screen that looks up flights by flight number and date, and exposes it as
 * LiveData for the view to observe. The view passes input through the on-callbacks, and each
 * change to the number or date recomputes whether search is available. A search splits the typed
 * number into a two-character airline part and the rest, asks the airport repository for flights,
 * filters them against the previously added leg, and publishes Loading, Success or Error. onCreate
 * resets all state. The search subscription lives in a CompositeDisposable that a reset clears and
 * onCleared disposes.
 */
package com.briviza.travelcompanion.ui.addflight.bynumber

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briviza.core.Converter
import com.briviza.core.domain.entity.Flight
import com.briviza.core.rx.Resource
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.ui.addflight.AddFlightUtils
import com.briviza.travelcompanion.ui.addflight.CarrierCodeConverter
import com.briviza.travelcompanion.ui.addflight.bysearch.NoResultsFoundException
import com.briviza.travelcompanion.util.AppResourceProvider
import com.briviza.travelcompanion.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.java.KoinJavaComponent.inject
import java.util.Calendar
import java.util.Date

class FlightByNumberViewModel : ViewModel() {

    /**
     * Both dependencies are resolved lazily from Koin on first access.
     */
    private val resourceProvider: AppResourceProvider by inject(AppResourceProvider::class.java)
    private val airportRepository: AirportRepository by inject(AirportRepository::class.java)

    /**
     * Holds the running search subscription, so clearViewModel can drop a search still in flight.
     */
    private var disposables = CompositeDisposable()

    private val _toast = SingleLiveEvent<String>()
    val toast: LiveData<String>
        get() = _toast

    private val _flightDate = MutableLiveData<Date>()
    val flightDate: LiveData<Date>
        get() = _flightDate

    private val _fullFlightNumber = MutableLiveData<String>()
    val fullFlightNumber: LiveData<String>
        get() = _fullFlightNumber

    /**
     * Starts as an empty Success, so before the first search the view shows no results rather than
     * an error.
     */
    private var _foundFlights = MutableLiveData<Resource<List<Flight>>>(Resource.Success(listOf()))
    val foundFlights: LiveData<Resource<List<Flight>>>
        get() = _foundFlights

    private val _selectedFlight = MutableLiveData<Flight>(null)
    val selectedFlight: LiveData<Flight>
        get() = _selectedFlight

    private val _isSearchAvailable = MutableLiveData(false)
    val isSearchAvailable: LiveData<Boolean>
        get() = _isSearchAvailable

    /**
     * Set by onSummaryLastLegFound and read when bounding the date picker and filtering search
     * results.
     */
    private var lastAddedFlight: Flight? = null
    private var isReturnFlight = false

    fun onCreate() {
        clearViewModel()
    }

    /**
     * Seeds the date from the previous leg. For a return flight it is one week after that leg's
     * arrival, so an arrival on day 3 gives day 10. Otherwise it is the arrival date itself.
     */
    fun onSummaryLastLegFound(lastAddedFlight: Flight, isReturnFlight: Boolean) {
        this.lastAddedFlight = lastAddedFlight
        this.isReturnFlight = isReturnFlight
        if (isReturnFlight) {
            val calendar = Calendar.getInstance()
            // Throws if the previous leg has no arrival date in the return case.
            calendar.time = lastAddedFlight.arrivalDate!!
            calendar.add(Calendar.WEEK_OF_MONTH, 1)
            _flightDate.value = calendar.time

        } else {
            _flightDate.value = lastAddedFlight.arrivalDate
        }
        updateSearchAvailableState()
    }

    fun onDateSelected(date: Date?) {
        _flightDate.value = date
        updateSearchAvailableState()
    }

    fun onAddDateClick(openDatePicker: (Date, Date) -> Unit) {
        // Both bounds fall back to the current time when no date or previous leg has been set.
        val currentMinDate = _flightDate.value ?: Date()
        val currentMaxDate = lastAddedFlight?.arrivalDate ?: Date()
        openDatePicker(currentMinDate, currentMaxDate)
    }

    fun onFlightSelected(flight: Flight?) {
        // postValue applies the change on the main thread later, so an immediate read may still
        // see the old selection.
        _selectedFlight.postValue(flight)
    }

    fun onSearchClick() {
        val flightNumber = _fullFlightNumber.value
        val date = _flightDate.value

        // Uses the same rule as updateSearchAvailableState, so it also guards a call made while
        // search is shown as unavailable.
        if (flightNumber.isNullOrBlank() || date == null) {
            _toast.value = resourceProvider.getString(R.string.addFlight_errorInvalidParameters)
            return
        }

        // The airline is the first two characters after the carrier code substitution. The flight
        // number is everything after those two characters. If the converter returns "LH1"
        // unchanged, input "LH123" splits into "LH" and "123".
        val airline = FLIGHT_INPUT_TO_AIRLINE_CONVERTER.convert(flightNumber)
        val flightNumberWithoutAirline = FLIGHT_INPUT_TO_FLIGHT_NUMBER_CONVERTER.convert(flightNumber)

        loadFlights(airline, flightNumberWithoutAirline, date)
    }

    fun onAddFlightClick(openInSummary: (Flight) -> Unit) {
        _selectedFlight.value?.let {
            openInSummary(it)
        }
    }

    fun onFlightNumberInputDone(flightNumber: String, closeInputScreen: () -> Unit) {
        _fullFlightNumber.value = flightNumber
        closeInputScreen()
        // Blank input becomes null, so search availability treats it as no number.
        if (flightNumber.isBlank()) {
            // means we cleared our string => update data
            _fullFlightNumber.value = null
        } else {
            _fullFlightNumber.value = flightNumber
        }
        updateSearchAvailableState()
    }

    fun onCloseInputClicked(closeInputScreen: () -> Unit) {
        closeInputScreen()
    }

    private fun updateSearchAvailableState() {
        val flightNumber = _fullFlightNumber.value
        val date = _flightDate.value

        // True only when a non-blank number and a date are both present.
        val isSearchAvailable = !flightNumber.isNullOrBlank() && date != null
        _isSearchAvailable.value = isSearchAvailable
    }

    private fun loadFlights(airline: String, flightNumber: String, date: Date) {
        airportRepository.getFlightsByNumber(airline, flightNumber, date)
                .doOnSubscribe {
                    // Shows loading and clears any earlier selection, so a stale flight cannot be
                    // added while a search runs.
                    _foundFlights.postValue(Resource.Loading(false))
                    _selectedFlight.postValue(null)
                }
                .subscribe(
                        RxConsumerLambdaAdapter {
                            //we filter the flights
                            val filteredFlights: List<Flight>? = AddFlightUtils.filterFlightByDate(it,
                                    lastAddedFlight?.departureDate, lastAddedFlight?.arrivalDate, !isReturnFlight)

                            _selectedFlight.postValue(null)
                            // A null or empty filter result is reported as NoResultsFoundException
                            // rather than as an empty Success.
                            if (filteredFlights.isNullOrEmpty()) {
                                _foundFlights.postValue(Resource.Error(NoResultsFoundException()))
                            } else {
                                _foundFlights.postValue(Resource.Success(filteredFlights))
                            }
                        },
                        RxConsumerLambdaAdapter {
                            // Repository failures are published as Error carrying the original
                            // throwable.
                            _foundFlights.postValue(Resource.Error(it))
                            _selectedFlight.postValue(null)
                        }
                )
                .addTo(disposables)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    private fun clearViewModel() {
        // Returns every observable to its initial state and cancels any pending search before
        // recomputing availability.
        _foundFlights.value = Resource.Success(listOf())
        _flightDate.value = null
        _selectedFlight.value = null
        _fullFlightNumber.value = null
        disposables.clear()
        updateSearchAvailableState()
        lastAddedFlight = null
    }

    companion object {
        /**
         * The airline part is two characters, but the first three characters are passed to the
         * carrier code converter.
         */
        private const val FLIGHT_AIRLINE_LENGTH = 2
        private const val FLIGHT_AIRLINE_LENGTH_EXCEPTION = 3
        private val FLIGHT_INPUT_TO_AIRLINE_CONVERTER = FlightInputToCarrierCodeConverter()
        private val FLIGHT_INPUT_TO_FLIGHT_NUMBER_CONVERTER = FlightInputToFlightNumberConverter()
        private val CARRIER_CODE_CONVERTER: CarrierCodeConverter = CarrierCodeConverter()
    }

    // Normalizes the first three characters to a carrier code and returns the two-character airline part
    private class FlightInputToCarrierCodeConverter : Converter<String, String> {
        override fun convert(input: String): String {
            var result = input.trim()
            val airlineString = result.take(FLIGHT_AIRLINE_LENGTH_EXCEPTION)
            val flightCarrierCode = CARRIER_CODE_CONVERTER.convert(airlineString)
            // String.replace swaps every occurrence of the three-character prefix in the trimmed
            // input.
            result = result.replace(airlineString, flightCarrierCode)
            return result.take(FLIGHT_AIRLINE_LENGTH)
        }
    }

    // Normalizes the first three characters to a carrier code and returns what follows the airline part
    private class FlightInputToFlightNumberConverter : Converter<String, String> {
        override fun convert(input: String): String {
            var result = input.trim()
            val airlineString = result.take(FLIGHT_AIRLINE_LENGTH_EXCEPTION)
            val flightCarrierCode = CARRIER_CODE_CONVERTER.convert(airlineString)
            result = result.replace(airlineString, flightCarrierCode)
            // Drops two characters, the same length the airline converter keeps.
            return result.drop(2)
        }
    }
}
