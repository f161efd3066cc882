/*
 * Checks which tab MainActivity selects at start and after a ChangeMainTabEvent is posted on the
 * app's EventBus from Koin. The selected tab is read through selectedTab.
 */
package com.briviza.travelcompanion

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.briviza.travelcompanion.domain.ChangeMainTabEvent
import com.briviza.travelcompanion.domain.MainTab
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** The main screen shows the Travel and Trips tabs, opens on the tab the saved trips imply, and switches tabs. */
class MainTabsTest : AppUnderRobolectric() {

    @Test
    fun withoutTripsOpensOnTravelAndSwitchesOnEvent() {
        markOnboardingShown()
        val main = startMain()
        assertTrue(visibleTexts(main).containsAll(listOf("Travel", "Trips")))
        // Index 0 is Travel and 1 is Trips.
        assertEquals(0, selectedTab(main))

        GlobalContext.get().get<EventBus>().post(ChangeMainTabEvent(MainTab.TRIPS))
        settle()
        assertEquals(1, selectedTab(main))
    }

    @Test
    fun withAnUpcomingTripOpensOnTrips() {
        markOnboardingShown()
        // One upcoming trip saved before the start is enough to open on Trips.
        saveTrip(null)
        assertEquals(1, selectedTab(startMain()))
    }

    private fun selectedTab(activity: Activity): Int {
        val pager = activity.findViewById<ViewPager2>(R.id.mainTabsViewPager)
        // Pager and tab layout must agree, so a mismatch fails here before the index is returned.
        assertEquals(pager.currentItem, activity.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        return pager.currentItem
    }
}
