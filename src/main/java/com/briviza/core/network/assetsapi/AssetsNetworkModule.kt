/*
 * Wires the assets API into Koin, with each piece built once on first request: OkHttp first, then
 * Retrofit using it, then the AssetsApi proxy and the client over it.
 */
package com.briviza.core.network.assetsapi

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Used when the system property is unset; Retrofit needs the base URL to end in a slash so that
 * "styles" resolves under it.
 */
private const val BASE_URL = "https://assets.timeline.example/"
private const val DEFAULT_TIMEOUT_SECONDS = 60L

/**
 * The assets API: [AssetsApi] through Retrofit and the [AssetsApiClient] over it. The base URL is
 * read from the "assets.base.url" system property.
 */
val assetsNetworkModule = module {
    // The names keep this client and Retrofit apart from other modules' instances of the same
    // types.
    single<OkHttpClient>(named("AssetsOkHttp")) {
        OkHttpClient.Builder()
            .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    single<Retrofit>(named("AssetsRetrofit")) {
        Retrofit.Builder()
            .baseUrl(System.getProperty("assets.base.url", BASE_URL))
            .client(get(named("AssetsOkHttp")))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    single { get<Retrofit>(named("AssetsRetrofit")).create(AssetsApi::class.java) }

    single { AssetsApiClient(get()) }
}
