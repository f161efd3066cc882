/*
 * Registers this library's shared services in a Koin module, each as a `single`, so one instance
 * is created lazily per Koin container and reused by every injection. The timeline preferences
 * manager is built on a private SharedPreferences file. The card action resolver, user meta
 * service and image service receive the Android context. This module must be loaded into a Koin
 * instance started with an Android context.
 */
package com.briviza.paxexperiencenavigation

import android.content.Context
import android.content.SharedPreferences
import com.briviza.paxexperiencenavigation.data.ImageService
import com.briviza.paxexperiencenavigation.data.PaxNavigationDataSource
import com.briviza.paxexperiencenavigation.data.PaxRepository
import com.briviza.paxexperiencenavigation.data.PaxStorage
import com.briviza.paxexperiencenavigation.data.UserMetaService
import com.briviza.paxexperiencenavigation.data.preference.ITimelinePreferencesManager
import com.briviza.paxexperiencenavigation.data.preference.TimelinePreferencesManager
import com.briviza.paxexperiencenavigation.ui.render.action.CardActionResolver
import com.briviza.paxexperiencenavigation.ui.render.view.ViewControllerFactoryProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Opens a private SharedPreferences file named "org.koin.android", which backs the timeline
 * preferences manager.
 */
internal fun getSharedPreference(context: Context): SharedPreferences = context.getSharedPreferences(
    "org.koin.android",
    Context.MODE_PRIVATE
)

val experienceNavigationModule = module {
    // Bound to the interface type, so consumers must request `ITimelinePreferencesManager`, not
    // the concrete class.
    single<ITimelinePreferencesManager> { TimelinePreferencesManager(getSharedPreference(androidContext())) }
    single { PaxNavigationDataSource() }
    single { ViewControllerFactoryProvider() }
    // `androidContext()` throws if Koin was started without an Android context.
    single { CardActionResolver(androidContext()) }
    single { UserMetaService(androidContext()) }
    single { ImageService(androidContext()) }
    single { PaxRepository() }
    single { PaxStorage() }
}
