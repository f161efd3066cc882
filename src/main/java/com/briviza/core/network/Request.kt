package com.briviza.core.network

import io.reactivex.Observable
import retrofit2.Response

/**
 * One call of an [API]: builds its Retrofit call from the API it is given.
 */
abstract class Request<A : API, T> {
    abstract fun execute(api: A): Observable<Response<T>>
}
