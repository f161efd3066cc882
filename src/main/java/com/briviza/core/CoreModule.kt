package com.briviza.core

import android.app.Application
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.data.database.TripsDatabase
import io.paperdb.Paper
import org.greenrobot.eventbus.EventBus
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Sets up core's storage and holds the Koin definitions core shares with the app: the default
 * EventBus and the trips database.
 */
object CoreModule {

    /**
     * Must run before the trips database or any other Paper book is used.
     */
    fun init(context: Application) {
        Paper.init(context)
    }

    val modules: Module = module {
        single { EventBus.getDefault() }
        single<ITripsDatabase> { TripsDatabase() }
    }
}
