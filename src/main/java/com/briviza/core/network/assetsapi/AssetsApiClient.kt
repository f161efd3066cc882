package com.briviza.core.network.assetsapi

import com.briviza.core.network.Request
import io.reactivex.Observable
import retrofit2.Response

/**
 * Runs requests against the assets API, which needs no token. Results come on the subscribing
 * thread.
 */
class AssetsApiClient(private val api: AssetsApi) {
    fun <T> execute(request: Request<AssetsApi, T>): Observable<Response<T>> = request.execute(api)
}
