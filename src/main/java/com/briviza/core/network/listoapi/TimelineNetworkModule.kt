package com.briviza.core.network.listoapi

import com.briviza.core.network.authorization.AuthorizeInterceptor
import com.briviza.core.network.listoapi.entity.TimelineAuthorization
import com.briviza.core.network.listoapi.gson.TimelineGsonFactoriesProvider
import com.briviza.core.preferences.PreferencesManager
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

private const val BASE_URL = "https://api.timeline.example/api/"
private const val DEFAULT_TIMEOUT_SECONDS = 60L

/**
 * The timeline API: [ListoApi] through Retrofit, whose Gson reads card bodies by their type and
 * whose OkHttp sends the no-cache headers and the timeline token (as a bearer token), and the
 * [ListoApiClient] over it. The base URL is read from the "listo.base.url" system property.
 */
val timelineNetworkModule = module {
    single<OkHttpClient>(named("ListoOkHttp")) {
        OkHttpClient.Builder()
            .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(ListoApiRequestInterceptor())
            .addInterceptor(AuthorizeInterceptor(get(), PreferencesManager.Key.KEY_TOKEN_PAX_EXPERIENCE.name, true))
            .build()
    }

    single<Retrofit>(named("ListoRetrofit")) {
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .apply { TimelineGsonFactoriesProvider().getFactories().forEach { registerTypeAdapterFactory(it) } }
            .create()
        Retrofit.Builder()
            .baseUrl(System.getProperty("listo.base.url", BASE_URL))
            .client(get(named("ListoOkHttp")))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    single { get<Retrofit>(named("ListoRetrofit")).create(ListoApi::class.java) }

    single {
        ListoApiClient(
            get(),
            get(),
            PreferencesManager.Key.KEY_TOKEN_PAX_EXPERIENCE.name,
            TimelineAuthorization.RequestBuilder()
        )
    }
}
