package com.briviza.core.network

import android.content.Context
import com.briviza.core.network.assetsapi.assetsNetworkModule
import com.briviza.core.network.kwiketapi.networkModule
import com.briviza.core.network.listoapi.timelineNetworkModule
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.core.preferences.PreferencesManager
import com.briviza.stubserver.StubServer
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/**
 * Starts the stand-in server, points the app's base-URL properties at it and starts Koin with the app's three network
 * modules (and the preferences they need, as the app's services module defines them), so tests call the server through
 * the app's own clients.
 */
class StubServerKoin {
    val server: StubServer = StubServer().start()
    val koin: Koin

    init {
        server.baseUrls.forEach { (name, url) -> System.setProperty(name, url) }
        val preferences = module {
            single<IPreferencesManager> {
                PreferencesManager(androidContext().getSharedPreferences("com.briviza.travelcompanion", Context.MODE_PRIVATE))
            }
        }
        koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(preferences, networkModule, timelineNetworkModule, assetsNetworkModule)
        }.koin
    }

    fun stop() {
        stopKoin()
        server.baseUrls.keys.forEach { System.clearProperty(it) }
        server.stop()
    }
}
