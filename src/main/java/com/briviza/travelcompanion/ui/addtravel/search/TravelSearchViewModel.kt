/*
 * Holds the travel search form's state: it loads the origin and destination airports named in the
 * argument bundle, tracks passenger counts and cabin class, and builds a route search bundle from
 * them. onArgsBundleFetched must run first, because onSearchClick does nothing until both airports
 * are loaded. Loading progress is reported through dataLoadProgress. Subscriptions live in one
 * CompositeDisposable that is disposed when the ViewModel is cleared.
 */
package com.briviza.travelcompanion.ui.addtravel.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briviza.core.domain.entity.Airport
import com.briviza.core.rx.Resource
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.domain.AirportsDetails
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.ui.addtravel.searchloading.RoutesSearchArgumentBundle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import org.koin.java.KoinJavaComponent

class TravelSearchViewModel : ViewModel() {

    /**
     * Koin's inject is lazy, so the repository is only resolved on first use, when loading starts.
     */
    private val airportRepository: AirportRepository by KoinJavaComponent.inject(AirportRepository::class.java)

    private val _airportFrom = MutableLiveData<Airport?>()
    private val _airportTo = MutableLiveData<Airport?>()
    /**
     * Receives Loading on subscribe, then either Success(true) once both airports arrive or Error
     * carrying the thrown cause.
     */
    private val _dataLoadProgress = MutableLiveData<Resource<Boolean>>()

    /**
     * Defaults of 1 adult, 0 children, 0 infants and economy keep the form usable before the user
     * changes anything.
     */
    private val _adultsCount = MutableLiveData(DEFAULT_ADULTS_COUNT)
    private val _childrenCount = MutableLiveData(DEFAULT_CHILDREN_COUNT)
    private val _infantsCount = MutableLiveData(DEFAULT_INFANTS_COUNT)
    private val _cabinClass = MutableLiveData(DEFAULT_CABIN_CLASS)

    private val disposables = CompositeDisposable()

    val airportFrom: LiveData<Airport?>
        get() = _airportFrom
    val airportTo: LiveData<Airport?>
        get() = _airportTo
    val dataLoadProgress: LiveData<Resource<Boolean>> get() = _dataLoadProgress

    val adultsCount: LiveData<Int> get() = _adultsCount
    val childrenCount: LiveData<Int> get() = _childrenCount
    val infantsCount: LiveData<Int> get() = _infantsCount
    val cabinClass: LiveData<CabinClass> get() = _cabinClass

    fun onArgsBundleFetched(argsBundle: TravelSearchArgumentBundle) {
        loadAirportsDetails(argsBundle.originAirportInfo.code, argsBundle.destinationAirportInfo.code)
    }

    private fun loadAirportsDetails(airportCodeFrom: String, airportCodeTo: String) {
        val onSuccess: (AirportsDetails) -> Unit = { airportsDetails ->
            _airportFrom.postValue(airportsDetails.airportFrom)
            _airportTo.postValue(airportsDetails.airportTo)
            _dataLoadProgress.postValue(Resource.Success(true))
        }
        val onError: (Throwable) -> Unit = {
            _dataLoadProgress.postValue(Resource.Error(it))
        }
        // zip emits only after both lookups have emitted and joins them through the combiner. If
        // either lookup fails, onError runs and no airport is posted. Work runs on the io
        // scheduler and results arrive on the main thread.
        disposables.add(Observable.zip(
            airportRepository.getAirportDetails(airportCodeFrom),
            airportRepository.getAirportDetails(airportCodeTo),
            AirportsDetails.ResponseCombiner()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { _dataLoadProgress.postValue(Resource.Loading()) }
            .subscribe(RxConsumerLambdaAdapter(onSuccess), RxConsumerLambdaAdapter(onError)))
    }

    fun onSearchClick(departureDate: Date, returnDate: Date?, isOneWay: Boolean, then: (RoutesSearchArgumentBundle) -> Unit) {
        // If either airport is still null, then is never called and the click has no effect. The
        // ?: fallbacks only apply if a LiveData holds null.
        _airportFrom.value?.let { airportFrom ->
            _airportTo.value?.let { airportTo ->
                val cabinClass = _cabinClass.value ?: DEFAULT_CABIN_CLASS
                val adultsCount = _adultsCount.value ?: DEFAULT_ADULTS_COUNT
                val childrenCount = _childrenCount.value ?: DEFAULT_CHILDREN_COUNT
                val infantsCount = _infantsCount.value ?: DEFAULT_INFANTS_COUNT

                then(
                    RoutesSearchArgumentBundle(
                        airportFrom,
                        airportTo,
                        departureDate,
                        returnDate,
                        isOneWay,
                        cabinClass,
                        adultsCount,
                        childrenCount,
                        infantsCount
                    )
                )
            }
        }
    }

    /**
     * postValue sets the value later on the main thread, so reading it right away, as
     * onSearchClick does, may still give the previous count.
     */
    fun onAdultsCountChanged(count: Int) {
        _adultsCount.postValue(count)
    }

    fun onChildrenCountChanged(count: Int) {
        _childrenCount.postValue(count)
    }

    fun onInfantsCountChanged(count: Int) {
        _infantsCount.postValue(count)
    }

    /**
     * A null selection falls back to economy, so this path never stores null.
     */
    fun onCabinClassChanged(cabinClass: CabinClass?) {
        _cabinClass.postValue(cabinClass ?: DEFAULT_CABIN_CLASS)
    }

    override fun onCleared() {
        // Disposing first stops an in-flight airport lookup from posting results after the
        // ViewModel is cleared.
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        private const val DEFAULT_ADULTS_COUNT = 1
        private const val DEFAULT_CHILDREN_COUNT = 0
        private const val DEFAULT_INFANTS_COUNT = 0
        private val DEFAULT_CABIN_CLASS = CabinClass.ECONOMY
    }
}
