/*
 * Wraps timeline retrieval as a ListoApiRequest. ApiRequest stores a timelineId plus optional
 * request parameters, and execute forwards all of them by name to ListoApi.getTimeline. The reply
 * body is parsed into ApiResponse, which pairs identifiers and timestamps with the TimelineData
 * and Timeline contents.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.briviza.core.network.listoapi.dto.Timeline
import com.briviza.core.network.listoapi.dto.TimelineData
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.util.Date
import retrofit2.Response

/**
 * Describes the content of a [Timeline] processed by the Listo API
 */
class GetTimeline {

    /**
     * The JSON fields id, createdAt and updatedAt are renamed to timelineId, creationDate and
     * updateDate, and every property is declared as a non-null Kotlin type.
     */
    data class ApiResponse(
            @SerializedName("id")
            val timelineId: String,
            @SerializedName("cid") val cid: String,
            @SerializedName("createdAt")
            val creationDate: Date,
            @SerializedName("updatedAt")
            val updateDate: Date,
            @SerializedName("data") val data: TimelineData,
            @SerializedName("timeline") val timeline: Timeline
    )

    /**
     * @return [ApiResponse]
     */
    class ApiRequest(
            private val timelineId: String,
            private val responseName: String? = null,
            private val locale: String? = null,
            private val geoLocation: String? = null,
            private val localTime: String? = null
    ) : ListoApiRequest<ApiResponse>() {

        /**
         * Optional parameters default to null and are passed through as null when the caller does
         * not set them.
         */
        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> {
            return api.getTimeline(
                    timelineId = timelineId,
                    responseName = responseName,
                    locale = locale,
                    geoLocation = geoLocation,
                    localTime = localTime
            )
        }
    }
}
