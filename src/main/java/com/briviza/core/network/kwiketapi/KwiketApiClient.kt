/*
 * Binds AuthorizedApiClient to KwiketApi with no additions of its own, so token storage under
 * preferencesKey and the authorization request come entirely from the superclass and the given
 * builder.
 */
package com.briviza.core.network.kwiketapi

import com.briviza.core.network.authorization.AuthorizedApiClient
import com.briviza.core.network.kwiketapi.entity.KwiketAuthorization
import com.briviza.core.preferences.IPreferencesManager

class KwiketApiClient(api: KwiketApi,
                      preferencesRepository: IPreferencesManager,
                      preferencesKey: String,
                      authorizationRequestBuilder: KwiketAuthorization.RequestBuilder)
    : AuthorizedApiClient<KwiketApi>(api, preferencesRepository, preferencesKey, authorizationRequestBuilder)
