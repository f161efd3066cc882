/*
 * Supplies the two main-screen pages to a ViewPager2 and sets the title and icon of the matching
 * tabs. The adapter builds each page from a factory list, the nested strategy labels tabs for a
 * TabLayoutMediator by position, and the companion turns a MainTab into a page index. All three
 * depend on the same order, Travel at 0 and Trips at 1, so changing one means changing the others.
 */
package com.briviza.travelcompanion.ui.maintabs

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.MainTab
import com.briviza.travelcompanion.ui.travel.TravelTabFragment
import com.briviza.travelcompanion.ui.trips.TripsTabFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MainViewPagerTabsAdapter(activity: FragmentActivity): FragmentStateAdapter(activity) {

    class MainTabsConfigurationStrategy(private val context: Context): TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            // Any position other than 0 or 1 leaves the tab with no text or icon.
            when (position) {
                0 -> {
                    tab.text = context.getString(R.string.travelTab_controllerTitle)
                    tab.setIcon(R.mipmap.ic_travel_tab)
                }
                1 -> {
                    tab.text = context.getString(R.string.tripsTab_controllerTitle)
                    tab.setIcon(R.mipmap.ic_trips_tab)
                }
            }
        }
    }

    /**
     * List order sets the page positions: Travel at 0, Trips at 1. A new page fragment is built
     * each time its position is requested.
     */
    private val tabs = listOf<() -> Fragment>({ TravelTabFragment() }, { TripsTabFragment() })

    override fun getItemCount() = tabs.size

    override fun createFragment(position: Int): Fragment {
        // A position outside 0..1 throws IndexOutOfBoundsException.
        return tabs[position]()
    }

    companion object {
        fun getTabPosition(tab: MainTab): Int {
            // A MainTab missing from the map falls back to 0, the Travel page.
            return TAB_TO_POSITION_MAPPING[tab] ?: 0
        }

        private val TAB_TO_POSITION_MAPPING = mapOf(
            MainTab.TRAVEL to 0,
            MainTab.TRIPS to 1
        )
    }
}
