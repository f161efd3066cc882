/*
 * Wraps timeline deletion as a ListoApiRequest whose execute passes the stored timelineId to
 * ListoApi.deleteTimeline.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import io.reactivex.Observable
import retrofit2.Response

class DeleteTimeline {

    /**
     * This body type has no fields, so callers can only read the Response status and headers.
     */
    class ApiResponse

    /**
     * Delete Timeline by [timelineId]
     */
    class ApiRequest(val timelineId: String) : ListoApiRequest<ApiResponse>() {
        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> = api.deleteTimeline(timelineId)
    }
}
