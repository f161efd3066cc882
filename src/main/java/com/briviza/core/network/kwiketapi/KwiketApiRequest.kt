/*
 * Narrows Request to KwiketApi, so each concrete request runs one endpoint call and returns its
 * Observable response.
 */
package com.briviza.core.network.kwiketapi

import com.briviza.core.network.Request
import io.reactivex.Observable
import retrofit2.Response

abstract class KwiketApiRequest<T>: Request<KwiketApi, T>() {

    override abstract fun execute(api: KwiketApi): Observable<Response<T>>
}
