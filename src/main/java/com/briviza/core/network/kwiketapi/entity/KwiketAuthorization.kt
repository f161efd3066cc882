/*
 * Builds the KwiketApi authorization call and reads the token from its reply. RequestBuilder takes
 * the app version from the Context, and ApiRequest sends it with a fixed key and a platform
 * string. ApiResponse hands its first token to the Authorization contract.
 */
package com.briviza.core.network.kwiketapi.entity

import android.content.Context
import android.os.Build

import com.briviza.core.Builder
import com.briviza.core.network.authorization.Authorization
import com.briviza.core.network.kwiketapi.KwiketApi
import com.briviza.core.utils.Utils
import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import retrofit2.Response

import java.util.Locale

class KwiketAuthorization {
    class RequestBuilder(private val context: Context) : Builder<ApiRequest> {
        override fun build(): ApiRequest = ApiRequest(appVersion = Utils.getAppVersion(context))
    }

    /**
     * The platform argument is "android " plus Build.VERSION.SDK_INT, so SDK 29 gives "android
     * 29"; Locale.ROOT keeps the number in ASCII digits.
     */
    class ApiRequest(private val appVersion: String) : Authorization.ApiRequest<KwiketApi, ApiResponse>() {
        // The third argument is left at its default value
        override fun execute(api: KwiketApi): Observable<Response<ApiResponse>> =
            api.authorization(API_KEY, String.format(Locale.ROOT, "android %d", Build.VERSION.SDK_INT), appVersion = appVersion)

        companion object {
            private const val API_KEY = "00000000000000000000000000000000"
        }
    }

    data class ApiResponse(
        @SerializedName("results") private val resultTokens: List<ResultToken> = arrayListOf()
    ) : Authorization.ApiResponse {

        /**
         * Only the first token is read, so results must be non-empty; an empty list makes
         * resultTokens[0] throw IndexOutOfBoundsException.
         */
        override fun getTokenKey(): String {
            return resultTokens[0].tokenKey
        }

        data class ResultToken(
            @SerializedName("tokenKey") val tokenKey: String = ""
        )
    }

}
