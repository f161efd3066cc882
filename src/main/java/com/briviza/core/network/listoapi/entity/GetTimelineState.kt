/*
 * Wraps a timeline state query as a ListoApiRequest. Its execute passes the stored timelineId to
 * ListoApi.getTimelineState, and the body is parsed into ApiResponse, which holds the
 * TimelineState and its update time.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.briviza.core.network.listoapi.dto.TimelineState
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.util.Date
import retrofit2.Response

class GetTimelineState {

    /**
     * The JSON updatedAt field is read into lastUpdate.
     */
    data class ApiResponse(
            @SerializedName("state")
            val state: TimelineState,
            @SerializedName("updatedAt")
            val lastUpdate: Date
    )

    /** @param timelineId which should be queried for [TimelineState]*/
    class ApiRequest(private val timelineId: String) : ListoApiRequest<ApiResponse>() {
        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> = api.getTimelineState(timelineId)
    }
}
