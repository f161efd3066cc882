/*
 * Drives the trip setup screen. It builds globe route steps from the trip's first and last
 * flights, then asks the server for the timeline state, waits for the timeline to be ready if
 * needed, and fetches styles and timeline in parallel into the shared data source. Progress and
 * errors are exposed as LiveData of Resource. loadTimeline stores the timeline id that
 * refreshTimeline later reuses. Rx subscriptions share one CompositeDisposable that is cleared on
 * ON_STOP, while coroutine loads run in viewModelScope.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.briviza.core.data.caching.CacheResultHolder
import com.briviza.core.domain.entity.Trip
import com.briviza.core.network.listoapi.dto.Timeline
import com.briviza.core.network.listoapi.dto.TimelineState
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.network.listoapi.entity.GetTimelineState
import com.briviza.core.rx.Resource
import com.briviza.core.rx.RxConsumerLambdaAdapter
import com.briviza.core.ui.opengl.earth.EarthRouteStepsBuilder
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep
import com.briviza.core.utils.Utils
import com.briviza.paxexperiencenavigation.data.ImageService
import com.briviza.paxexperiencenavigation.data.PaxNavigationDataSource
import com.briviza.paxexperiencenavigation.data.PaxRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.koin.java.KoinJavaComponent.inject
import java.util.concurrent.TimeUnit

class PaxSetupViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    companion object {
        private const val LOG_TAG = "PaxSetupViewModel"

        /**
         * Fifteen seconds in milliseconds (15000), matching the TimeUnit.MILLISECONDS passed to
         * timeout.
         */
        private val TIMELINE_STATE_TIMEOUT = TimeUnit.SECONDS.toMillis(15)
    }

    private val paxRepository: PaxRepository by inject(PaxRepository::class.java)
    private val imageService: ImageService by inject(ImageService::class.java)
    private val dataSource: PaxNavigationDataSource by inject(PaxNavigationDataSource::class.java)

    private val _earthRouteSteps = MutableLiveData<List<EarthRouteStep>>()
    val earthRouteSteps: LiveData<List<EarthRouteStep>>
        get() = _earthRouteSteps

    private val _dataLoadProgress = MutableLiveData<Resource<Boolean>>()
    val dataLoadProgress: LiveData<Resource<Boolean>>
        get() = _dataLoadProgress

    private val _timelineLoadingState = MutableLiveData<TimelineState>()
    val timelineLoadingState: LiveData<TimelineState>
        get() = _timelineLoadingState

    /**
     * Holds both the state check and the readiness wait. clear() leaves the container reusable, so
     * a later loadTimeline can add to it again.
     */
    private var timelineLoadDisposables = CompositeDisposable()

    fun onArgsFetched(argumentBundle: PaxSetupArgumentBundle) {
        setupFlightSteps(argumentBundle.trip)
    }

    private fun setupFlightSteps(trip: Trip) {
        // A trip with no flights returns here and earthRouteSteps is never set. With one flight,
        // both ends come from that flight's origin and destination.
        val originFlight = trip.flights.firstOrNull() ?: return
        val destinationFlight = trip.flights.lastOrNull() ?: return

        val geoStepsBuilder = EarthRouteStepsBuilder(originFlight.origin, destinationFlight.destination, true)

        _earthRouteSteps.value = geoStepsBuilder.build()
    }

    fun loadTimeline(trip: Trip) {
        // Without a timeline id nothing is posted, so dataLoadProgress keeps its previous value.
        val timelineId = trip.timelineId ?: return

        // Saved so refreshTimeline can reload without the trip.
        dataSource.timelineId = timelineId

        // The response body is ignored. The branch depends only on timelineHasBeenCreated of the
        // trip passed in.
        val onSuccess = RxConsumerLambdaAdapter<GetTimelineState.ApiResponse> {
            if (trip.timelineHasBeenCreated) {
                loadTimelineData(timelineId)
            } else {
                waitForTimelineToBeReady(timelineId)
            }
        }

        val onError = RxConsumerLambdaAdapter<Throwable> {
            // When offline, the data path still runs, and its own error handling reports any
            // failure.
            if (Utils.isNoConnectionException(it)) {
                loadTimelineData(timelineId)
            } else {
                _dataLoadProgress.postValue(Resource.Error(it))
            }
        }

        paxRepository.getTimelineState(timelineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError)
                .addTo(timelineLoadDisposables)
    }

    private fun waitForTimelineToBeReady(receivedTimelineId: String) {
        val onTimelineReady = RxConsumerLambdaAdapter<GetTimelineState.ApiResponse> {
            loadTimelineData(receivedTimelineId)
        }

        val onTimelineStateError = RxConsumerLambdaAdapter<Throwable> {
            if (Utils.isNoConnectionException(it)) {
                loadTimelineData(receivedTimelineId)
            } else {
                _dataLoadProgress.postValue(Resource.Error(it))
            }
        }

        // updateTimelineState is handed to the repository so intermediate states reach
        // timelineLoadingState. Its postValue works from the io thread.
        paxRepository.getTimelineReadyObservable(receivedTimelineId, this::updateTimelineState)
                .timeout(TIMELINE_STATE_TIMEOUT, TimeUnit.MILLISECONDS, Observable.error(CreatingTimelineTimeoutException()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onTimelineReady, onTimelineStateError)
                .addTo(timelineLoadDisposables)
    }

    private fun updateTimelineState(state: TimelineState) {
        _timelineLoadingState.postValue(state)
    }

    fun refreshTimeline() {
        val timelineId = dataSource.timelineId

        if (timelineId != null) {
            loadTimelineData(timelineId)
        } else {
            Log.e(LOG_TAG, "Unable to refresh timeline! Data source do not contains Timeline ID!")
            // Uses setValue, so refreshTimeline must be called on the main thread.
            _dataLoadProgress.value = Resource.Error(IllegalStateException("Unable to refresh timeline"))
        }
    }

    private fun loadTimelineData(timelineId: String) {
        // Loading is posted before either request starts.
        _dataLoadProgress.postValue(Resource.Loading())
        viewModelScope.launch {
            // supervisorScope stops one failed async from cancelling the other or the launch. The
            // failure surfaces at await and is caught below. If styles fail, the timeline await is
            // skipped.
            supervisorScope {
                val stylesDeferred = async { paxRepository.getTimelineStyles(timelineId) }
                val timelineDeferred = async { paxRepository.getTimeline(timelineId) }
                try {
                    val styles = stylesDeferred.await()
                    val timelineHolder = timelineDeferred.await()

                    // Only freshly fetched data counts as not cached
                    val isValueCached: Boolean = styles.source == CacheResultHolder.ValueSource.DISK || timelineHolder.source != CacheResultHolder.ValueSource.FETCHER
                    onTimelineDataLoaded(isValueCached, CardBodyStyleSet(styles.value), timelineHolder.value.timeline)
                } catch (e: Throwable) {
                    Log.e(LOG_TAG, "Loading timeline data failed!", e)
                    _dataLoadProgress.postValue(Resource.Error(e))
                }
            }
        }
    }

    private fun onTimelineDataLoaded(isValueCached: Boolean, styleSet: CardBodyStyleSet, timeline: Timeline) {
        // Images are preloaded only when the data counts as fresh.
        if (!isValueCached) {
            val timelineImageUrls = PaxSetupUtils.getTimelineImageUrls(styleSet, timeline)
            imageService.preloadImages(timelineImageUrls)
        }
        // Uses the statusMap entry keyed "1", or null when that key is absent.
        dataSource.timelineStatus = timeline.overview.statusMap["1"]?.status
        dataSource.styles = styleSet
        dataSource.cards = timeline.cards.toList()
        // Success carries the cached flag, so observers can tell fresh data from cached data.
        _dataLoadProgress.postValue(Resource.Success(isValueCached))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Disposes pending Rx work only. A loadTimelineData coroutine already launched keeps
        // running until viewModelScope ends.
        timelineLoadDisposables.clear()
    }
}
