package com.briviza.core.network.authorization

import com.briviza.core.Builder
import com.briviza.core.network.API
import com.briviza.core.network.Request
import com.briviza.core.preferences.IPreferencesManager
import io.reactivex.Observable
import java.net.HttpURLConnection
import retrofit2.Response

/**
 * Runs requests against an [API] that wants a token. When no token is stored under
 * preferencesKey, one is fetched first with the request that authorizationRequestBuilder builds,
 * and stored; [AuthorizeInterceptor] then sends it. Results come on the subscribing thread.
 */
open class AuthorizedApiClient<A : API>(
    private val api: A,
    private val preferencesRepository: IPreferencesManager,
    private val preferencesKey: String,
    private val authorizationRequestBuilder: Builder<Authorization.ApiRequest<A, *>>
) {

    /**
     * Runs the request. With refreshTokenOnUnauthorized, a 401 answer fetches a new token once
     * and runs the request again.
     */
    fun <T> execute(request: Request<A, T>, refreshTokenOnUnauthorized: Boolean = false): Observable<Response<T>> =
        Observable.defer {
            if (preferencesRepository.getValue(preferencesKey).isEmpty())
                authorize().flatMap { request.execute(api) }
            else
                request.execute(api)
        }.flatMap { response ->
            if (refreshTokenOnUnauthorized && response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                authorize().flatMap { request.execute(api) }
            else
                Observable.just(response)
        }

    /**
     * Fetches a token and stores it; an answer without one ends in an error.
     */
    private fun authorize(): Observable<String> =
        authorizationRequestBuilder.build().execute(api).map { response ->
            val token = response.body()?.getTokenKey()
                ?: throw IllegalStateException("Authorization failed with HTTP ${response.code()}")
            preferencesRepository.setValue(preferencesKey, token)
            token
        }
}
