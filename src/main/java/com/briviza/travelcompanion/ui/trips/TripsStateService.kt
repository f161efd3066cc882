/*
 * Waits in the background for a timeline to become ready and reports each state it receives as a
 * TimelineStateUpdatedEvent on the EventBus. Any error, or 120 seconds without a new emission, is
 * reported as FAILED instead. Results are delivered on the main thread, and the section is passed
 * through unchanged so that subscribers can tell which trips the update concerns.
 */
package com.briviza.travelcompanion.ui.trips

import android.util.Log
import com.briviza.core.network.listoapi.dto.TimelineState
import com.briviza.paxexperiencenavigation.data.PaxRepository
import com.briviza.paxexperiencenavigation.ui.paxsetup.CreatingTimelineTimeoutException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class TripsStateService(private val paxRepository: PaxRepository, private val eventBus: EventBus) {

    companion object {
        private const val LOG_TAG = "TripsStateService"
        /**
         * Used by timeout, which measures the wait before the first emission and between later
         * emissions.
         */
        private val TIMELINE_TIMEOUT_IN_MILLIS = TimeUnit.SECONDS.toMillis(120)
    }

    /**
     * Starts the subscription and returns at once; every emitted response posts its own event, so
     * one timeline can produce several events.
     */
    fun launchBackgroundGetTimelineReady(timelineId: String, section: UITrip.UITripSection) {
        paxRepository.getTimelineReadyObservable(timelineId) { }
            .timeout(
                TIMELINE_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS, Observable.error(
                    CreatingTimelineTimeoutException()
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                updateState(timelineId, response.state, section)
                Log.d(
                    LOG_TAG,
                    "Status updated for timeline : $timelineId, section: $section, state: ${response.state}"
                )
            }, { _ ->
                Log.e(
                    LOG_TAG,
                    "Fail to get timeline ready with id: $timelineId, section: $section"
                )
                // Every failure, including the timeout's CreatingTimelineTimeoutException, still
                // results in an event, so subscribers are never left without a state.
                updateState(timelineId, TimelineState.FAILED, section)
            }).addTo(CompositeDisposable())

    }

    /**
     * Wraps the arguments into a single event and posts it on the EventBus.
     */
    private fun updateState(timelineId: String, state: TimelineState, section: UITrip.UITripSection) {
        eventBus.post(TimelineStateUpdatedEvent(timelineId, section, state))
    }

}
