/*
 * Posts an FCM token for the given id through ListoApi.postFirebaseToken, sending it in a JSON
 * body under fcmToken. It returns that call's Observable unchanged.
 */
package com.briviza.core.network.listoapi.entity

import com.briviza.core.network.listoapi.ListoApi
import com.briviza.core.network.listoapi.ListoApiRequest
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.Response

class PostFirebaseToken {

    data class PostFirebaseTokenBody(
        @SerializedName("fcmToken")
        val fcmToken: String
    )

    /**
     * This has no SerializedName, so Gson matches the JSON key by the property name fcmToken.
     */
    data class ApiResponse(
        val fcmToken: String
    )

    class ApiRequest(
        val id: String,
        val body: PostFirebaseTokenBody
    ) : ListoApiRequest<ApiResponse>() {
        override fun execute(api: ListoApi): Observable<Response<ApiResponse>> {
            return api.postFirebaseToken(
                id = id,
                postFirebaseTokenBody = body
            )
        }
    }

}
