/*
 * Looks up flights for parsed FlightInfo records through AirportRepository. Progress is reported
 * both in flightsLoadingStatus and through caller-supplied callbacks. Each subscription joins a
 * CompositeDisposable, which onCreate clears to cancel pending lookups and onCleared disposes.
 */
package com.briviza.travelcompanion.ui.addflight.byscan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briviza.core.domain.entity.Flight
import com.briviza.core.rx.Resource
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.domain.entity.FlightInfo

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.koin.java.KoinJavaComponent

class FlightByScanViewModel : ViewModel() {

    private val airportRepository: AirportRepository by KoinJavaComponent.inject(AirportRepository::class.java)

    private var disposables = CompositeDisposable()

    private val _flightsLoadingStatus = MutableLiveData<Resource<Boolean>>()
    val flightsLoadingStatus: LiveData<Resource<Boolean>>
        get() = _flightsLoadingStatus

    fun onCreate() {
        clearViewModel()
    }

    /**
     * An empty result calls onFailure(false) and an error calls onFailure(true), so the flag tells
     * "nothing found" apart from "lookup failed".
     */
    fun loadFlights(flightInfos: List<FlightInfo>, onSuccess: (List<Flight>) -> Unit, onFailure: (Boolean) -> Unit) {
        airportRepository.getFlightsFromFlightInfoList(flightInfos)
            .doOnSubscribe { _flightsLoadingStatus.postValue(Resource.Loading()) }
            .subscribe(
                RxConsumerLambdaAdapter<List<Flight>>{ res ->
                    _flightsLoadingStatus.postValue(Resource.Success(true))
                    if (res.isEmpty())
                        onFailure(false)
                    else
                        onSuccess(res)
                    },
                RxConsumerLambdaAdapter<Throwable> {
                    // Only an error leaves the status as Success(false); an empty result still
                    // reports Success(true).
                    _flightsLoadingStatus.postValue(Resource.Success(false))
                    onFailure(true)
                },
            )
            .addTo(disposables)
    }

    private fun clearViewModel() {
        // This is assigned directly instead of posted, so onCreate must run on the main thread.
        _flightsLoadingStatus.value = Resource.Success(true)
        disposables.clear()
    }

    override fun onCleared() {
        // Unlike clear, dispose makes the container dispose anything added afterwards at once, so
        // it is reserved for the end of the ViewModel's life.
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        const val FLIGHT_REQUEST_DATE_FORMAT = "yyyy-MM-dd"
    }
}
