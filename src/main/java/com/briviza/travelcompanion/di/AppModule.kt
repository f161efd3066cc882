/*
 * Registers app-wide Koin singletons: preferences, a resource provider, repositories, services, a
 * consent SDK and a location provider. Each single is built once, on first request, and then
 * reused. get() fills constructor arguments by type from any loaded module.
 */
package com.briviza.travelcompanion.di

import android.content.Context
import com.briviza.core.data.UserRepository
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.core.preferences.PreferencesManager
import com.briviza.travelcompanion.data.AirportRepository
import com.briviza.travelcompanion.data.MetaRepository
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.data.TravelSearchResultService
import com.briviza.travelcompanion.ui.trips.TripsStateService
import com.briviza.travelcompanion.util.AppResourceProvider
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider

/**
 * Service module
 */
val servicesModule = module {
    // Bound to the interface, so callers must inject IPreferencesManager, not PreferencesManager.
    single<IPreferencesManager> {
        androidApplication()
            .getSharedPreferences("com.briviza.travelcompanion", Context.MODE_PRIVATE)
            .let { PreferencesManager(it) }
    }
    single { AppResourceProvider(androidApplication()) }
    // The two API instances are not declared here, so another loaded module must provide them or
    // injection fails.
    single { AirportRepository(apiKwiket = get(), apiListo = get()) }
    single { TravelRepository(kwiketApi = get(), listoApi = get(), userRepository = get()) }
    single { MetaRepository() }
    single { UserRepository() }
    single { TravelSearchResultService() }
    single { TripsStateService(get(), get()) }
    // Both take the application context, so these singletons hold no activity.
    single { OTPublishersHeadlessSDK(androidApplication()) }
    single { ReactiveLocationProvider(androidApplication()) }
}
