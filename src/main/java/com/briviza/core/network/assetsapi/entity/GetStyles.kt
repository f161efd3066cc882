package com.briviza.core.network.assetsapi.entity

import com.briviza.core.network.Request
import com.briviza.core.network.assetsapi.AssetsApi
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

/**
 * The timeline card styles: one JSON object of named styles, shared by every timeline.
 */
class GetStyles {

    data class ApiResponse(
        @SerializedName("styles")
        val styles: JsonObject
    )

    class ApiRequest : Request<AssetsApi, ApiResponse>() {
        override fun execute(api: AssetsApi): Observable<Response<ApiResponse>> = api.getStyles()
    }
}
