/*
 * Copies each outgoing request, adds an English Accept-Language header and no-cache headers so
 * intermediaries fetch fresh answers, then passes the copy down the OkHttp chain.
 */
package com.briviza.core.network.listoapi

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ListoApiRequestInterceptor : Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val requestBuilder: Request.Builder = original.newBuilder()
        requestBuilder.run {
            // addHeader appends, so a request that already carries these headers ends up sending
            // both values.
            addHeader("Accept-Language", "en")
            addHeader("Cache-Control", "no-cache")
            addHeader("Pragma", "no-cache")
        }
        val request: Request = requestBuilder.build()
        return chain.proceed(request)
    }
}
