/*
 * Registers with Koin the networking stack for KwiketApi: an OkHttpClient with timeouts and an
 * authorizing interceptor, a Gson and RxJava2 Retrofit built on it, the generated KwiketApi, and
 * the KwiketApiClient wrapping it. Each is a lazily created singleton, so the qualifiers, not
 * declaration order, link them.
 */
package com.briviza.core.network.kwiketapi

import com.briviza.core.network.authorization.AuthorizeInterceptor
import com.briviza.core.network.kwiketapi.entity.KwiketAuthorization
import com.briviza.core.preferences.PreferencesManager
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

private const val BASE_URL = "https://api.flights.example/api/"
private const val DEFAULT_TIMEOUT_SECONDS = 60L

/**
 * override = true lets these definitions replace earlier ones with the same type and qualifier
 * instead of failing.
 */
val networkModule = module(override = true) {
    single<Retrofit>(named("ATCRetrofit")) {
        // Date fields are written and parsed as year-month-day, with no time part.
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd").create()
        // A set system property replaces the built-in base URL. Retrofit requires the URL to end
        // with a slash.
        Retrofit.Builder()
            .baseUrl(System.getProperty("kwiket.base.url", BASE_URL))
            .client(get(named("ATCOkHTTP")))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    single<OkHttpClient>(named("ATCOkHTTP")) {
        // The interceptor gets the same preferences key name as KwiketApiClient below, so both
        // must change together.
        OkHttpClient.Builder()
            .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(AuthorizeInterceptor(get(), PreferencesManager.Key.KEY_TOKEN_QUICKET.name, false))
            .build()
    }

    // An unqualified get<Retrofit>() would not match this named definition.
    single { get<Retrofit>(named("ATCRetrofit")).create(KwiketApi::class.java) }

    single { KwiketApiClient(get(), get(), PreferencesManager.Key.KEY_TOKEN_QUICKET.name, KwiketAuthorization.RequestBuilder(androidContext())) }
}
