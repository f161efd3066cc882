package com.briviza.core.network.authorization

import com.briviza.core.preferences.IPreferencesManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the token stored under preferencesKey in the Authorization header, as "Bearer <token>"
 * when isBearerToken is true, else as the bare token. Requests marked with the `Skip-Key` header
 * go out without it, and the marker header is removed. Nothing is added while no token is stored.
 */
class AuthorizeInterceptor(
    private val preferencesManager: IPreferencesManager,
    private val preferencesKey: String,
    private val isBearerToken: Boolean
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(HEADER_SKIP_KEY) != null) {
            return chain.proceed(request.newBuilder().removeHeader(HEADER_SKIP_KEY).build())
        }
        val token = preferencesManager.getValue(preferencesKey)
        if (token.isEmpty()) return chain.proceed(request)
        val value = if (isBearerToken) "Bearer $token" else token
        return chain.proceed(request.newBuilder().header(HEADER_AUTHORIZATION, value).build())
    }

    companion object {
        const val HEADER_SKIP_KEY = "Skip-Key"
        const val HEADER_AUTHORIZATION = "Authorization"
    }
}
