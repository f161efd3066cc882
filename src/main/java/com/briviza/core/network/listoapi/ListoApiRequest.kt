/*
 * A subclass turns one request into a call on ListoApi and returns its Observable Response.
 */
package com.briviza.core.network.listoapi

import com.briviza.core.network.Request
import io.reactivex.Observable
import retrofit2.Response

abstract class ListoApiRequest<T> : Request<ListoApi, T>() {

    override abstract fun execute(api: ListoApi): Observable<Response<T>>
}
