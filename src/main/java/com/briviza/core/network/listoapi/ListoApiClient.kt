package com.briviza.core.network.listoapi

import com.briviza.core.network.authorization.AuthorizedApiClient
import com.briviza.core.network.listoapi.entity.TimelineAuthorization
import com.briviza.core.preferences.IPreferencesManager

/**
 * Implementation of an [AuthorizedApiClient], that calls Listo API.
 */
class ListoApiClient(
    api: ListoApi,
    preferencesRepository: IPreferencesManager,
    preferencesKey: String,
    authorizationRequestBuilder: TimelineAuthorization.RequestBuilder
) : AuthorizedApiClient<ListoApi>(api, preferencesRepository, preferencesKey, authorizationRequestBuilder)
