/*
 * Chooses the tab that the tabs screen opens on. The fragment passes its arguments to
 * onArgsFetched, which reads all stored trips and publishes the chosen tab through initialTab for
 * the screen to observe.
 */
package com.briviza.travelcompanion.ui.maintabs

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.travelcompanion.domain.MainTab
import com.briviza.travelcompanion.util.SingleLiveEvent
import com.briviza.travelcompanion.util.TripsUtils
import org.koin.java.KoinJavaComponent

class TabsViewModel : ViewModel(), LifecycleObserver {

    /**
     * Koin resolves this lazily on first access, which happens inside loadTrips.
     */
    private val dataBase: ITripsDatabase by KoinJavaComponent.inject(ITripsDatabase::class.java)

    private val _initialTab = SingleLiveEvent<MainTab>()

    val initialTab: LiveData<MainTab> = _initialTab

    fun onArgsFetched(argumentBundle: TabsFragmentArgs) {
        loadTrips(argumentBundle.selectedTab)
    }

    /**
     * The requested tab is used only when there are no trips, or none that are upcoming or
     * current. For example, a single upcoming trip forces TRIPS whatever tab was asked for.
     */
    private fun loadTrips(requiredTab: MainTab) {

        val readAll = dataBase.readAll()

        if (readAll.isEmpty()) {
            _initialTab.value = requiredTab
        } else {
            val upComingTrips = TripsUtils.getUpcomingTrips(readAll)
            val currentTrips = TripsUtils.getCurrentTrips(readAll, upComingTrips)

            if (upComingTrips.isEmpty() && currentTrips.isEmpty()) {
                _initialTab.value = requiredTab
            } else {
                _initialTab.value = MainTab.TRIPS
            }
        }
    }


}
