/*
 * Fetches timelines by cid. ApiRequest passes the cid to ListoApi.getTimelineWithCid and returns
 * that call's Observable of a Response holding a list of ApiResponse unchanged. Gson maps each
 * element's JSON fields onto the properties below.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.briviza.core.network.listoapi.dto.TimelineState
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.util.Date
import retrofit2.Response

class GetTimelineWithCid {

    data class Member(
        @SerializedName("id")
        val id: String
    )

    /**
     * This is one element of the list that ApiRequest yields. The JSON keys createdAt and
     * updatedAt are mapped to creationDate and updateDate.
     */
    data class ApiResponse(
        @SerializedName("id")
        val id: String,
        @SerializedName("state")
        val state: TimelineState,
        @SerializedName("createdAt")
        val creationDate: Date,
        @SerializedName("updatedAt")
        val updateDate: Date,
        @SerializedName("isNew")
        val isNew: Boolean
    )

    class ApiRequest(
        private val cid: String
    ) : ListoApiRequest<List<ApiResponse>>() {
        override fun execute(api: ListoApi): Observable<Response<List<ApiResponse>>> {
            return api.getTimelineWithCid(cid = cid)
        }
    }

}
