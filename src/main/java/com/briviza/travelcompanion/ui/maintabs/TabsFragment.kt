/*
 * Hosts the main tab bar and its pager, and switches the visible page from two sources: the shared
 * view model's initial tab and ChangeMainTabEvent messages from the event bus. onCreate attaches
 * the view model to this fragment's lifecycle and hands it the navigation args. onViewCreated then
 * wires the adapter, tab mediator, observer and bus subscription. Both sources go through setTab,
 * which turns a MainTab into a pager position by way of the adapter's companion.
 */
package com.briviza.travelcompanion.ui.maintabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.ChangeMainTabEvent
import com.briviza.travelcompanion.domain.MainTab
import com.google.android.material.tabs.TabLayoutMediator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.java.KoinJavaComponent

class TabsFragment : Fragment() {

    private val eventBus: EventBus by KoinJavaComponent.inject(EventBus::class.java)
    private val args: TabsFragmentArgs by navArgs()
    private val tabsViewModel: TabsViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(tabsViewModel)
        tabsViewModel.onArgsFetched(args)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
    // Inflate the layout for this fragment
        return inflater.inflate(LAYOUT , container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ViewPager2>(R.id.mainTabsViewPager).adapter =
            MainViewPagerTabsAdapter(requireActivity())

        // With swiping off, the page changes only through tab taps handled by the mediator or
        // through setTab.
        requireView().findViewById<ViewPager2>(R.id.mainTabsViewPager).isUserInputEnabled = false

        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.mainTabsViewPager),
            MainViewPagerTabsAdapter.MainTabsConfigurationStrategy(requireContext())
        ).attach()
        // The observer is bound to the view's lifecycle, so it stops receiving values once the
        // view is destroyed.
        tabsViewModel.initialTab.observe(viewLifecycleOwner, Observer { mainTab ->
            setTab(mainTab)
        })
        // EventBus throws when the same subscriber registers twice, and this check matters when
        // the view is recreated while the fragment itself survives.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The subscription lasts until the fragment is destroyed, so events can arrive while no
        // view exists; setTab handles that case.
        eventBus.unregister(this)
    }

    companion object {
        private val LAYOUT = R.layout.fragment_tabs
    }

    /**
     * MAIN delivery runs the handler on the UI thread, where touching the pager is allowed.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    fun changeMainTab(tabEvent: ChangeMainTabEvent) {
        val mainTab = tabEvent.tab
        setTab(mainTab)
    }

    private fun setTab(mainTab: MainTab) {
        // With no view, for example between onDestroyView and onDestroy, the request is dropped.
        val rootView = view ?: return
        // Posting runs the switch later from the view's message queue instead of inline.
        rootView.post {
            // For example, MainTab.TRIPS maps to 1.
            val tabPosition = MainViewPagerTabsAdapter.getTabPosition(mainTab)
            rootView.findViewById<ViewPager2>(R.id.mainTabsViewPager).currentItem = tabPosition
            rootView.findViewById<ViewPager2>(R.id.mainTabsViewPager).adapter?.notifyDataSetChanged()
        }
    }
}
