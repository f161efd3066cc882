package com.briviza.core.network.assetsapi

import com.briviza.core.network.API
import com.briviza.core.network.assetsapi.entity.GetStyles
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET

/**
 * Retrofit Api for [AssetsApiClient]: the shared assets of the timeline screens.
 */
interface AssetsApi : API {
    @GET("styles")
    fun getStyles(): Observable<Response<GetStyles.ApiResponse>>
}
