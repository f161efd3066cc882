package com.briviza.core.network.authorization

import com.briviza.core.network.API
import com.briviza.core.network.Request

/**
 * The shapes of an API's token request and of its answer, used by [AuthorizedApiClient].
 */
class Authorization {

    /**
     * The request that fetches a token.
     */
    abstract class ApiRequest<A : API, R : ApiResponse> : Request<A, R>()

    /**
     * An answer that carries a token.
     */
    interface ApiResponse {
        fun getTokenKey(): String
    }
}
