/*
 * Declares the Retrofit endpoints of one flight-search service: device authorization, airport
 * details, route search, a booking link for a found route, and tickets built from flight numbers.
 * Each method returns an RxJava Observable wrapping the raw Response, so callers see both the HTTP
 * status and the parsed body.
 */
package com.briviza.core.network.kwiketapi

import com.briviza.core.network.API
import com.briviza.core.network.kwiketapi.entity.AirportByCode
import com.briviza.core.network.kwiketapi.entity.BookingUrl
import com.briviza.core.network.kwiketapi.entity.FindRoutes
import com.briviza.core.network.kwiketapi.entity.FlightByNumber
import com.briviza.core.network.kwiketapi.entity.KwiketAuthorization
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface KwiketApi: API {

    /**
     * This relative path is appended to the base URL's own path, while the slash-prefixed paths
     * below resolve from the host root instead. The call carries a Skip-Key header. bundle has a
     * fixed default, and a null installationId leaves that parameter out of the URL.
     */
    @GET("v1/app/auth")
    @Headers("Skip-Key: true")
    fun authorization(@Query("identifier") deviceId: String,
                      @Query("platform") platform: String,
                      @Query("bundle") packageName: String = "com.briviza.iflya380.android",
                      @Query("version") appVersion: String,
                      @Query("installationId") installationId: String? = null
    ): Observable<Response<KwiketAuthorization.ApiResponse>>

    @GET("/api/v1/airport/{code}/details")
    fun getAirportDetails(@Path("code") airportCode: String): Observable<Response<AirportByCode.ApiResponse>>

    /**
     * Every parameter is required, and the Number counts are sent as their toString text, so 1 and
     * 1.0 give different query values.
     */
    @GET("/api/v1/routes/find")
    fun findRoutes(@Query("origin") origin: String,
                   @Query("destination") destination: String,
                   @Query("date1") departureDate: String,
                   @Query("date2") returnDate: String,
                   @Query("cabinClass") cabinClass: String,
                   @Query("adults") adults: Number,
                   @Query("children") children: Number,
                   @Query("infants") infants: Number,
                   @Query("aircrafts") aircrafts: String,
                   @Query("currency") currency: String
    ): Observable<Response<FindRoutes.ApiResponse>>

    @GET("/api/v1/route/book/deeplink")
    fun getBookingUrl(@Query("searchId") searchId: String, @Query("routeId") routeId: String): Observable<Response<BookingUrl.ApiResponse>>

    @GET("v1/ticket/build/by-flight-numbers")
    fun getFlightsByFlightNumbers(@Query("flights") flights: String): Observable<Response<FlightByNumber.ApiResponse>>
}
