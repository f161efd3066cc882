/*
 * Fetches trip timelines, their processing state and shared timeline styles from two network
 * clients, and keeps disk copies through two CacheController instances. Timeline and state
 * requests both pass through a handler that turns HTTP 503 replies into repeated requests one
 * second apart. getTimelineReadyObservable polls the state every two seconds until the timeline is
 * ready or fails. When the state is FAILED, the trip is also deleted from the database and a
 * TripListChangedEvent is posted. Timelines are read network-first with a disk fallback, and
 * styles are read disk-first with a network fallback.
 */
package com.briviza.paxexperiencenavigation.data

import android.util.Log
import com.briviza.core.data.caching.CacheController
import com.briviza.core.data.caching.CacheResultHolder
import com.briviza.core.data.caching.cache.CacheKeeper
import com.briviza.core.data.caching.strategy.CacheOrFreshStrategy
import com.briviza.core.data.caching.strategy.FreshOrCacheStrategy
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.domain.TripListChangedEvent
import com.briviza.core.network.assetsapi.AssetsApiClient
import com.briviza.core.network.assetsapi.entity.GetStyles
import com.briviza.core.network.listoapi.ListoApiClient
import com.briviza.core.network.listoapi.conterter.DateToTimelineApiParamConverter
import com.briviza.core.network.listoapi.conterter.LocationToApiParamConverter
import com.briviza.core.network.listoapi.dto.TimelineState
import com.briviza.core.network.listoapi.entity.GetTimeline
import com.briviza.core.network.listoapi.entity.GetTimelineState
import com.briviza.core.rx.RxUtils.callAsSuspend
import com.briviza.paxexperiencenavigation.data.preference.ITimelinePreferencesManager
import com.briviza.paxexperiencenavigation.ui.paxsetup.CreatingTimelineException
import com.google.gson.JsonObject
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent.inject
import retrofit2.Response
import java.util.concurrent.TimeUnit

class PaxRepository {

	companion object {
		private const val LOG_TAG = "PaxRepository"
		/**
		 * A 503 reply is read as the server still caching the timeline, so the request is repeated
		 * rather than failed.
		 */
		private const val TIMELINE_CACHING_RESPONSE_CODE = 503

		val LOCATION_TO_API_PARAM_CONVERTER = LocationToApiParamConverter()
		val DATE_TO_TIMELINE_API_PARAM_CONVERTER = DateToTimelineApiParamConverter()
		private val TIMELINE_CACHING_RETRY_REQUEST_DELAY =  TimeUnit.SECONDS.toMillis(1)
		private val TIMELINE_GET_READY_RETRY_REQUEST_DELAY =  TimeUnit.SECONDS.toMillis(2)

		private val TIMELINE_READY_STATE_LIST = listOf(TimelineState.COMPLETED, TimelineState.READY)
		private val TIMELINE_ERROR_STATE_LIST = listOf(TimelineState.DELETION, TimelineState.UNPROCESSABLE)
		/**
		 * onTimelineStateResponse checks the error list first, so DELETION is handled there and
		 * only FAILED reaches the fatal branch.
		 */
		private val TIMELINE_FATAL_ERROR_STATE_LIST = listOf(TimelineState.FAILED, TimelineState.DELETION)

		private val eventBus by inject<EventBus>(EventBus::class.java)

		/**
		 * Each 503 reply becomes a TimelineCachingException, which retryWhen answers by
		 * subscribing to requestObservable again, so the request is sent again. Any other status
		 * passes through unchanged. There is no attempt limit, so three 503 replies in a row cost
		 * about 3000 ms before a 200 is emitted.
		 */
		private fun <T> addTimelineCachingRetryHandler(requestObservable: Observable<Response<T>>): Observable<Response<T>> {
			return requestObservable.flatMap {
				it.takeIf { it.code() == TIMELINE_CACHING_RESPONSE_CODE }?.let {
					Observable.error(TimelineCachingException())
				} ?: Observable.just(it)
			}.retryWhen { errors ->
				errors.flatMap { error -> retryTimelineCachingRepeatableErrors<T>(error)  }
			}
		}

		/**
		 * The timer's single emission after 1000 ms triggers the resubscription. Returning an
		 * error instead ends the whole chain with that throwable.
		 */
		private fun <T> retryTimelineCachingRepeatableErrors(throwable: Throwable): Observable<out Any> {
			return if (throwable is TimelineCachingException) {
				Log.d(LOG_TAG, "Timeline caching request error. Next request attempt in " + TIMELINE_CACHING_RETRY_REQUEST_DELAY + "ms.")
				Observable.timer(TIMELINE_CACHING_RETRY_REQUEST_DELAY, TimeUnit.MILLISECONDS)
			} else Observable.error(throwable)
		}

	}

	private val userMetaService by inject<UserMetaService>(UserMetaService::class.java)
	private val timelinePreferencesManager by inject<ITimelinePreferencesManager>(ITimelinePreferencesManager::class.java)
	private val tripsDataBase by inject<ITripsDatabase>(ITripsDatabase::class.java)
	private val paxStorage by inject<PaxStorage>(PaxStorage::class.java)

	private val assetsApi by inject<AssetsApiClient>(AssetsApiClient::class.java)
	private val listoApi by inject<ListoApiClient>(ListoApiClient::class.java)

	private val timelineStylesCacheController: CacheController<String, JsonObject> = CacheController(
		fetcher = this::loadTimelineStyles,
		diskCacheKeeper = TimelineStylesDiskCacheKeeper(paxStorage)
	)
	private val timelineCacheController: CacheController<String, GetTimeline.ApiResponse> = CacheController(
		fetcher = this::loadTimeline,
		diskCacheKeeper = TimelineDiskCacheKeeper(paxStorage)
	)

	/**
	 * Serves only as a polling signal, turned by retryTimelineStateRepeatableErrors into a
	 * two-second wait.
	 */
	class TimelineNotReadyException : IllegalArgumentException()
	internal class TimelineCachingException : IllegalStateException()

	/**
	 * A reply whose body is null becomes an IllegalArgumentException after any 503 retries are
	 * done.
	 */
	fun getTimelineState(timelineId: String): Observable<GetTimelineState.ApiResponse> {
		val request = GetTimelineState.ApiRequest(timelineId)
		return listoApi.execute(request, true).let {
			addTimelineCachingRetryHandler(it)
		}.map { it.body() ?: throw IllegalArgumentException("Response body for timeline state (id:$timelineId) is null!")}
	}

	/**
	 * updateTimelineState sees every polled state, including non-ready ones, before it is
	 * classified. A TimelineNotReadyException resubscribes to the whole state request after 2000
	 * ms. Every other error, including CreatingTimelineException, ends the stream. The stream
	 * emits a response only when the state is COMPLETED or READY.
	 */
	fun getTimelineReadyObservable(timelineId: String, updateTimelineState: (TimelineState) -> Unit): Observable<GetTimelineState.ApiResponse> {
		return getTimelineState(timelineId).flatMap {
			updateTimelineState(it.state)
			onTimelineStateResponse(timelineId, it)
		}.retryWhen {
				completed -> completed.flatMap{ throwable ->  retryTimelineStateRepeatableErrors(throwable) }
		}

	}

	/**
	 * The branch order decides the outcome for states listed twice. Any state outside the three
	 * lists means the timeline is still being prepared.
	 */
	private fun onTimelineStateResponse(timelineId: String, response: GetTimelineState.ApiResponse): Observable<GetTimelineState.ApiResponse> {
		return when {
			TIMELINE_READY_STATE_LIST.contains(response.state) -> Observable.just(response)
			TIMELINE_ERROR_STATE_LIST.contains(response.state) -> Observable.error(CreatingTimelineException(timelineId, response.state, false, "Timeline state error: '${response.state.name}'!"))
			TIMELINE_FATAL_ERROR_STATE_LIST.contains(response.state) -> {
				// These side effects run synchronously on the thread that delivers the response,
				// before the error reaches the subscriber.
				deleteTrip(timelineId)
				eventBus.post(TripListChangedEvent())
				Observable.error(CreatingTimelineException(timelineId, response.state, true, "Timeline state error: '${response.state.name}'!"))
			}
			else -> Observable.error(TimelineNotReadyException())
		}
	}


	/**
	 * Only TimelineNotReadyException is retried, and without a limit, so an unknown state repeats
	 * forever unless the subscriber disposes.
	 */
	private fun retryTimelineStateRepeatableErrors(throwable: Throwable): Observable<out Any> {
		return if (throwable is TimelineNotReadyException) {
			val delay = TIMELINE_GET_READY_RETRY_REQUEST_DELAY
			Log.d(LOG_TAG, "Timeline not ready error, next load attempt in ${delay}ms.")
			Observable.timer(delay, TimeUnit.MILLISECONDS)
		}
		else Observable.error(throwable)
	}

	suspend fun getTimeline(timelineId: String): CacheResultHolder<GetTimeline.ApiResponse> {
		// timelineId serves as the cache key, so every timeline gets its own disk entry through
		// TimelineDiskCacheKeeper.
		return timelineCacheController.get(timelineId, FreshOrCacheStrategy()) // loads from network with cache fallback
	}

	/**
	 * Locale, location and local time are read from userMetaService on each fetch, so a refresh
	 * reflects the current values. callAsSuspend bridges the Rx chain into the suspend fetcher
	 * signature that timelineCacheController expects.
	 */
	internal suspend fun loadTimeline(timelineId: String): GetTimeline.ApiResponse {
		val request = GetTimeline.ApiRequest(
			timelineId = timelineId,
			responseName = timelinePreferencesManager.timelineResponseName,
			locale = userMetaService.locale,
			geoLocation = LOCATION_TO_API_PARAM_CONVERTER.convert(userMetaService.geoLocation),
			localTime = DATE_TO_TIMELINE_API_PARAM_CONVERTER.convert(userMetaService.localTime)
		)

		return listoApi.execute(request, true).let {
			addTimelineCachingRetryHandler(it)
		}.map {
			it.body() ?: throw IllegalArgumentException("Response body for CreateTimeline request is null!")
		}.let {
			it.callAsSuspend()
		}
	}

	suspend fun getTimelineStyles(timelineId: String): CacheResultHolder<JsonObject> {
		return timelineStylesCacheController.get(timelineId, CacheOrFreshStrategy(true)) // loads from disk cache with network fallback
	}

	/**
	 * timelineId is not used: the styles request takes no parameters and only the styles field of
	 * the body is returned. This request does not pass through the 503 retry handler.
	 */
	internal suspend fun loadTimelineStyles(timelineId: String): JsonObject {
		val request = GetStyles.ApiRequest()
		return assetsApi.execute(request).map {
			it.body() ?: throw IllegalArgumentException("Response body for GetStyles request is null!")
		}.map {
			it.styles
		}.let {
			it.callAsSuspend()
		}
	}

	fun deleteTrip(timelineId: String) {
		tripsDataBase.deleteByTimelineId(timelineId)
	}

	/**
	 * The key is ignored and a single stored styles object is used. A read for any timelineId
	 * returns whatever was written last, and delete clears it for all timelines.
	 */
	private class TimelineStylesDiskCacheKeeper(private val paxStorage: PaxStorage) : CacheKeeper<String, JsonObject> {
		override suspend fun write(key: String, value: JsonObject) {
			paxStorage.saveStyles(value)
		}

		override suspend fun read(key: String): JsonObject {
			return paxStorage.readStyles() ?: throw IllegalArgumentException("Disk cached JsonObject for styles not found.")
		}

		override suspend fun delete(key: String) {
			paxStorage.saveStyles(null)
		}
	}

	/**
	 * Every operation goes through the key, so each timelineId gets its own stored response.
	 */
	private class TimelineDiskCacheKeeper(private val paxStorage: PaxStorage) : CacheKeeper<String, GetTimeline.ApiResponse> {
		override suspend fun write(key: String, value: GetTimeline.ApiResponse) {
			paxStorage.saveTimelineResponse(key, value)
		}

		override suspend fun read(key: String): GetTimeline.ApiResponse {
			return paxStorage.readTimelineResponse(key)
					?: throw IllegalArgumentException("Disk cached timeline ApiResponse for timelineId='key' not found!.")
		}

		override suspend fun delete(key: String) {
			paxStorage.deleteTimelineResponse(key)
		}
	}
}
