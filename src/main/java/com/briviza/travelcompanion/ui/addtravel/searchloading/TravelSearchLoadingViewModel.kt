/*
 * Runs a route search for the loading screen and decides when its outcome reaches the UI.
 * onArgsBundleFetched must be called first. It stores the arguments, publishes the globe animation
 * steps and starts the repository query on an IO thread, with results observed on the main thread.
 * A success or error is only held in a field, and routesSearchResult receives it once
 * onAnimationStepFinished has also been called, whichever of the two comes last.
 * navigateToSearchResults then hands the routes to a shared service and builds the next screen's
 * arguments from the stored search.
 */
package com.briviza.travelcompanion.ui.addtravel.searchloading

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.briviza.core.domain.entity.Airport
import com.briviza.core.rx.Resource
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.core.ui.opengl.earth.EarthRouteStepsBuilder
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.data.TravelSearchResultService
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.Currency
import com.briviza.travelcompanion.domain.entity.RoutesSearchResult
import com.briviza.travelcompanion.ui.addtravel.searchresults.SearchResultsArgumentBundle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent.inject
import java.util.Date

class TravelSearchLoadingViewModel : ViewModel() {

    companion object {
        /**
         * Every search is priced in this currency; the arguments carry no currency of their own.
         */
        private val DEFAULT_CURRENCY = Currency.EUR
    }


    //region Dependencies
    private val travelRepository by inject<TravelRepository>(TravelRepository::class.java)
    private val travelSearchResultService by inject<TravelSearchResultService>(TravelSearchResultService::class.java)
    //endregion

    //region Internal Properties
    private lateinit var argumentBundle: RoutesSearchArgumentBundle

    // Holds the running search so it can be disposed when the view model is cleared
    private val disposables = CompositeDisposable()

    // Together with the stored result, decides when the result is published
    private var isAnimationStepComplete = false
    /**
     * Null until the query reports back; afterwards it holds either a Success or an Error.
     */
    private var routesSearchResultValue: Resource<RoutesSearchResult>? = null
    //endregion

    //region Live Data
    private val _routesSearchResult = MutableLiveData<Resource<RoutesSearchResult>>()
    val routesSearchResult: LiveData<Resource<RoutesSearchResult>>
        get() = _routesSearchResult

    private val _earthRouteSteps = MutableLiveData<List<EarthRouteStep>>()
    val earthRouteSteps: LiveData<List<EarthRouteStep>>
        get() = _earthRouteSteps
    //endregion


    //region Public Methods
    fun onArgsBundleFetched(argumentBundle: RoutesSearchArgumentBundle) {
        this.argumentBundle = argumentBundle
        // Cleared so a new search waits for its own animation to finish before its result is
        // shown.
        this.isAnimationStepComplete = false
        setupFlightSteps(argumentBundle.isOneWay,
                         argumentBundle.departureAirport,
                         argumentBundle.destinationAirport)

        loadRoutes(
                departureAirport = argumentBundle.departureAirport,
                departureDate = argumentBundle.departureDate,
                destinationAirport = argumentBundle.destinationAirport,
                returnDate = argumentBundle.returnDate,
                cabinClass = argumentBundle.cabinClass,
                adults = argumentBundle.adultsCount,
                children = argumentBundle.childrenCount,
                infants = argumentBundle.infantsCount,
                currency = DEFAULT_CURRENCY
        )
    }

    private fun setupFlightSteps(isOneWay: Boolean, departureAirport: Airport, destinationAirport: Airport) {

        // Uses a direct value assignment, so this must run on the main thread, as LiveData
        // requires for setValue.
        _earthRouteSteps.value = EarthRouteStepsBuilder(
                departureAirport = departureAirport,
                destinationAirport = destinationAirport,
                isOneWay = isOneWay
        ).build()
    }

    private fun loadRoutes(departureAirport: Airport,
                           departureDate: Date,
                           destinationAirport: Airport,
                           returnDate: Date? = null,
                           cabinClass: CabinClass,
                           adults: Number,
                           children: Number,
                           infants: Number,
                           currency: Currency) {

        val onSuccessAdapter: RxConsumerLambdaAdapter<RoutesSearchResult> =
            // the result is stored and only published once the animation has finished too
            RxConsumerLambdaAdapter {
                routesSearchResultValue = Resource.Success(it)
                dismissIfAnimationAndResultDone()
            }

        val onErrorAdapter: RxConsumerLambdaAdapter<Throwable> =
            RxConsumerLambdaAdapter {
                routesSearchResultValue = Resource.Error(it)
                dismissIfAnimationAndResultDone()
            }

        // The returned disposable goes into disposables so onCleared can stop a query still in
        // flight.
        travelRepository.findRoutes(
                departureAirport = departureAirport,
                departureDate = departureDate,
                destinationAirport = destinationAirport,
                cabinClass = cabinClass,
                adults = adults,
                children = children,
                infants = infants,
                currency = currency,
                returnDate = returnDate
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccessAdapter, onErrorAdapter)
                .let { disposables.add(it) }

    }

    /**
     * For example, if the result arrives first it is only stored; this call then sets the flag and
     * posts it. If the animation finishes first, nothing is posted here, and the success or error
     * callback posts it later.
     */
    fun onAnimationStepFinished() {
        isAnimationStepComplete = true
        dismissIfAnimationAndResultDone()
    }

    private fun dismissIfAnimationAndResultDone() {
        // Post the result to the UI only if the animation step has completed AND a result is available.

        if (isAnimationStepComplete) {
            // While no outcome is stored, nothing is posted. Every call made after both conditions
            // hold posts the stored value again.
            routesSearchResultValue?.let {
                _routesSearchResult.postValue(it)
            }
        }
    }

    fun navigateToSearchResults(routesSearchResult: RoutesSearchResult, navigateAction: (SearchResultsArgumentBundle) -> Unit){

        // Setup the result
        travelSearchResultService.routes = routesSearchResult.routes
        val isOneWay = this.argumentBundle.isOneWay
        val cabinClass = this.argumentBundle.cabinClass
        val adultsCount = this.argumentBundle.adultsCount
        val childrenCount = this.argumentBundle.childrenCount
        val infantsCount = this.argumentBundle.infantsCount
        val searchId = routesSearchResult.searchId

        // Ask to navigate
        navigateAction(SearchResultsArgumentBundle(
                isOneWay = isOneWay,
                cabinClass = cabinClass,
                adultsCount = adultsCount,
                childrenCount = childrenCount,
                infantsCount = infantsCount,
                searchId = searchId
        ))
    }

    override fun onCleared() {
        // clear disposes the running search so its callbacks stop, and the container stays usable.
        disposables.clear()
        super.onCleared()
    }
    //endregion


}
