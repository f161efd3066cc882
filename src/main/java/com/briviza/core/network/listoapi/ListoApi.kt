/*
 * Declares the Retrofit endpoints of the Listo API: airport search, travel rules between airports,
 * flight schedules, timeline create/read/patch/delete, push-token registration and authentication.
 * Each method returns an RxJava Observable, and all but patchTimeline wrap the parsed body in a
 * Response so callers can check the HTTP status. Kotlin default arguments fill the key, currency
 * and mock headers at the call site.
 */
package com.briviza.core.network.listoapi

import com.briviza.core.network.API
import com.briviza.core.network.kwiketapi.entity.AirportByText
import com.briviza.core.network.kwiketapi.entity.FlightBySearch
import com.briviza.core.network.listoapi.entity.ClosestAirports
import com.briviza.core.network.listoapi.entity.CreateTimeline
import com.briviza.core.network.listoapi.entity.DeleteTimeline
import com.briviza.core.network.listoapi.entity.GetTimeline
import com.briviza.core.network.listoapi.entity.GetTimelineState
import com.briviza.core.network.listoapi.entity.GetTimelineWithCid
import com.briviza.core.network.listoapi.entity.PatchTimeline
import com.briviza.core.network.listoapi.entity.PostFirebaseToken
import com.briviza.core.network.listoapi.entity.TimelineAuthorization
import com.briviza.core.network.listoapi.entity.TravelDirectionByIata
import com.briviza.core.network.listoapi.entity.TravelPermittedDirectionsByIata
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit Api for [ListoApiClient].
 */
interface ListoApi : API {
    @GET("airports/find")
    fun getAirportsByText(
        @Query("text") text: String,
        @Query("noMetro") noMetro: Boolean
    ): Observable<Response<AirportByText.ApiResponse>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative airports and timelines paths. Null filters such as
     * geolocation are left out of the query string.
     */
    @Headers("Content-Type: application/json")
    @GET("/origin/{id}")
    fun getPermittedTravelDestinations(
        @Path(value = "id") airportCode: String,
        @Query("pcrTestOnArrival") pcrTestOnArrival: Boolean?,
        @Query("locale") locale: String,
        @Query("currency") currency: String = CURRENCY,
        @Query("geolocation") geoLocation: String?,
        @Query("localtime") localTime: String?,
        @Query("quarantineOnArrival") quarantineOnArrival: Boolean?
    ): Observable<Response<TravelPermittedDirectionsByIata.ApiResponse>>

    /**
     * Also rooted at the host. pcrTestOnArrival defaults to false, so a caller who omits it still
     * sends pcrTestOnArrival=false.
     */
    @Headers("Content-Type: application/json")
    @GET("/origin/{id}/destination/{idDestination}")
    fun getTravelDestination(
        @Path(value = "id") originAirportCode: String,
        @Path(value = "idDestination") destinationAirportCode: String,
        @Query("pcrTestOnArrival") pcrTestOnArrival: Boolean = false
    ): Observable<Response<TravelDirectionByIata.ApiResponse>>

    /**
     * The three values fill the path segments in order and are percent-encoded, e.g. MAD, BCN and
     * a date give flights/MAD/BCN/<date>/schedules.
     */
    @GET("flights/{origin}/{destination}/{departureDate}/schedules")
    fun getFlightsBySearch(
        @Path("origin") origin: String,
        @Path("destination") destination: String,
        @Path("departureDate") departureDate: String
    ): Observable<Response<FlightBySearch.ApiResponse>>

    /**
     * Coordinates are written with toString, so a Double 40.4 goes out as lat=40.4.
     */
    @GET("airports/closest")
    fun getClosestAirports(
        @Query("lat") latitude: Number,
        @Query("lng") longitude: Number
    ): Observable<Response<ClosestAirports.ApiResponse>>

    /**
     * With the merge-patch content type, the server merges only the fields present in the body.
     * The bare ResponseBody has no Response wrapper, so a non-2xx status reaches the subscriber as
     * an HttpException rather than a value.
     */
    @Headers("Content-Type: application/merge-patch+json")
    @PATCH("timelines/{id}")
    fun patchTimeline(
        @Path("id") timelineId: String,
        @Header("X-Api-Key") key: String = API_KEY,
        @Query("locale") locale: String,
        @Query("currency") currency: String = CURRENCY,
        @Query("geolocation") geoLocation: String?,
        @Query("localtime") localTime: String?,
        @Body createTimelineBody: PatchTimeline.PatchTimelineBody
    ): Observable<ResponseBody>

    /**
     * The mock headers default to null and are then omitted. locale is nullable here, unlike in
     * patchTimeline and createTimeline, so this call may send no locale at all.
     */
    @Headers("Content-Type: application/json")
    @GET("timelines/{id}")
    fun getTimeline(
        @Path("id") timelineId: String,
        @Header("X-Mock-Response-Code") responseCode: Int? = null,
        @Header("X-Mock-Response-Name") responseName: String? = null,
        @Header("X-Api-Key") key: String = API_KEY,
        @Query("locale") locale: String?,
        @Query("currency") currency: String = CURRENCY,
        @Query("geolocation") geoLocation: String?,
        @Query("localtime") localTime: String?
    ): Observable<Response<GetTimeline.ApiResponse>>

    /**
     * Sends only the id and key, with no locale or currency.
     */
    @Headers("Content-Type: application/json")
    @GET("timelines/{id}/state")
    fun getTimelineState(
        @Path("id") timelineId: String,
        @Header("X-Api-Key") key: String = API_KEY
    ): Observable<Response<GetTimelineState.ApiResponse>>

    /**
     * The body is parsed as a JSON array, so the result is a list that may be empty.
     */
    @Headers("Content-Type: application/json")
    @GET("timelines/{cid}/cid")
    fun getTimelineWithCid(
        @Path("cid") cid: String,
        @Header("X-Mock-Response-Code") responseCode: Int? = null,
        @Header("X-Mock-Response-Name") responseName: String? = null,
        @Header("X-Api-Key") key: String = API_KEY
    ): Observable<Response<List<GetTimelineWithCid.ApiResponse>>>

    /**
     * X-Mock-Response-Code defaults to 202 here, so it is sent unless a caller passes null
     * explicitly.
     */
    @Headers("Content-Type: application/json")
    @POST("timelines/tripset/mobileapp")
    fun createTimeline(
        @Header("X-Mock-Response-Code") responseCode: Int? = 202,
        @Header("X-Mock-Response-Name") responseName: String? = null,
        @Header("X-Api-Key") key: String = API_KEY,
        @Query("locale") locale: String,
        @Query("currency") currency: String = CURRENCY,
        @Query("geolocation") geoLocation: String?,
        @Query("localtime") localTime: String?,
        @Body createTimelineBody: CreateTimeline.CreateTimelineBody
    ): Observable<Response<CreateTimeline.ApiResponse>>

    /**
     * Same 202 mock-code default as createTimeline; the id travels in the query string and the
     * token in the body.
     */
    @Headers("Content-Type: application/json")
    @POST("firebase/cloud-messaging/token")
    fun postFirebaseToken(
        @Header("X-Mock-Response-Code") responseCode: Int? = 202,
        @Header("X-Mock-Response-Name") responseName: String? = null,
        @Header("X-Api-Key") key: String = API_KEY,
        @Query("id") id: String,
        @Body postFirebaseTokenBody: PostFirebaseToken.PostFirebaseTokenBody
    ): Observable<Response<PostFirebaseToken.ApiResponse>>

    @DELETE("timelines/{id}")
    @Headers("Content-Type: application/json")
    fun deleteTimeline(@Path(value = "id") timelineId: String): Observable<Response<DeleteTimeline.ApiResponse>>

    /**
     * Skip-Key: true is set statically on this request only, next to the default key.
     */
    @Headers("Content-Type: application/json", "Skip-Key: true")
    @POST("authentication_token")
    fun getAuthToken(
        @Body creditsBody: TimelineAuthorization.AuthenticationCreditsBody,
        @Header("X-Api-Key") key: String = API_KEY
    ): Observable<Response<TimelineAuthorization.TimelineApiResponse>>

    companion object {
        // Default X-Api-Key value for every method that declares that header; a caller may pass
        // another.
        private const val API_KEY = "YOUR_API_KEY"
        // Currency of the prices in the answers; no caller chooses one.
        private const val CURRENCY = "EUR"
    }
}
