/*
 * Defines the timeline token request that AuthorizedApiClient gets through its builder, along with
 * the credentials body it sends and the token answer it reads.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.Builder
import com.briviza.core.network.authorization.Authorization
import com.briviza.core.network.listoapi.ListoApi
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

/**
 * The timeline API's token request: the app's credentials sent to `authentication_token`, a token
 * answered.
 */
class TimelineAuthorization {

    /**
     * Each build gives a new request, and the request holds no state.
     */
    class RequestBuilder : Builder<ApiRequest> {
        override fun build(): ApiRequest = ApiRequest()
    }

    class ApiRequest : Authorization.ApiRequest<ListoApi, TimelineApiResponse>() {
        override fun execute(api: ListoApi): Observable<Response<TimelineApiResponse>> =
            api.getAuthToken(AuthenticationCreditsBody(USERNAME, PASSWORD))

        companion object {
            private const val USERNAME = "YOUR_TIMELINE_USERNAME"
            private const val PASSWORD = "YOUR_TIMELINE_PASSWORD"
        }
    }

    data class AuthenticationCreditsBody(
        @SerializedName("username")
        val username: String,
        @SerializedName("password")
        val password: String
    )

    /**
     * A body without "token" leaves the token empty. AuthorizedApiClient stores that, the
     * interceptor then adds no header, and the next call fetches a token again.
     */
    data class TimelineApiResponse(
        @SerializedName("token")
        val token: String = ""
    ) : Authorization.ApiResponse {
        override fun getTokenKey(): String = token
    }
}
