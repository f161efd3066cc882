/*
 * Shows the routes found for a travel search, lets the user re-sort them and opens the details
 * screen for a tapped route. When the view is created, the navigation argument goes to the view
 * model together with a callback that pops this screen. The view model's one-way flag, cabin class
 * and route list are then copied into one adapter. A tap goes through the view model, which hands
 * a details bundle back to navigateToTravelDetails. Sort changes from the radio group reach the
 * view model through a map from button id to sort mode.
 */
package com.briviza.travelcompanion.ui.addtravel.searchresults

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.ui.addtravel.traveldetails.TravelDetailsArgumentBundle
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils

import org.koin.androidx.viewmodel.ext.android.viewModel

class TravelSearchResultsFragment : Fragment() {

    private val args: TravelSearchResultsFragmentArgs by navArgs()
    private val viewModel: TravelSearchResultViewModel by viewModel()
    /**
     * Created once per fragment instance, so it outlives each view created on it; onDestroyView
     * detaches it from the old RecyclerView for that reason.
     */
    private val adapter = TravelSearchResultsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LAYOUT, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // navigateBack is passed as a callback, so the view model decides whether the arguments
        // are usable or the screen should be popped.
        viewModel.onArgsFetched(args.bundle, ::navigateBack)
        viewModel.isOneWay.observe(viewLifecycleOwner, Observer<Boolean> { isOneWay ->
            adapter.isOneWay = isOneWay
        })
        viewModel.cabinClass.observe(viewLifecycleOwner, Observer<CabinClass?> { cabinClass ->
            adapter.cabinClass = cabinClass
        })
        viewModel.routes.observe(viewLifecycleOwner, Observer<List<TravelRoute>> { routes ->
            adapter.setItems(routes)
            // Scrolls to the top after each new list, so a re-sorted result is shown from its
            // first item.
            requireView().findViewById<RecyclerView>(R.id.searchTravelsRecyclerView).smoothScrollToPosition(0)
        })

        requireView().findViewById<RecyclerView>(R.id.searchTravelsRecyclerView).adapter = adapter
        adapter.onItemClick = { route ->
            viewModel.onRouteSelected(route, ::navigateToTravelDetails)
        }

        // Ids missing from the map are ignored by the safe call, so only the three mapped buttons
        // trigger a sort.
        requireView().findViewById<RadioGroup>(R.id.flightsSortRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            SORT_BUTTON_ID_TO_SORT_MODE_MAPPING[checkedId]?.also { sortMode ->
                viewModel.onSortModeChanged(sortMode)
            }
        }
        // The listener is attached first, so checking this button reports the change to it and
        // requests the duration sort. This only happens if the button was not already checked.
        requireView().findViewById<RadioButton>(R.id.sortByDurationButton).isChecked = true
    }

    override fun onResume() {
        super.onResume()

        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRAVEL_SEARCH_RESULTS)
    }

    override fun onDestroyView() {
        // Runs before super while the view still exists; the null-safe calls avoid a crash if it
        // does not.
        view?.findViewById<RecyclerView>(R.id.searchTravelsRecyclerView)?.adapter = null
        super.onDestroyView()
    }

    private fun navigateToTravelDetails(bundle: TravelDetailsArgumentBundle) {
        val direction = TravelSearchResultsFragmentDirections.actionTravelSearchResultFragmentToTravelDetailsFragment(bundle = bundle)
        findNavController().navigate(direction)
    }

    private fun navigateBack() {
        findNavController().popBackStack()
    }

    companion object {
        private val LAYOUT = R.layout.fragment_travel_search_results

        // Radio button id -> sort mode applied to the route list
        private val SORT_BUTTON_ID_TO_SORT_MODE_MAPPING = mapOf(
            R.id.sortByPriceButton to RouteSortingMode.BY_PRICE,
            R.id.sortByStopsButton to RouteSortingMode.BY_STOPS,
            R.id.sortByDurationButton to RouteSortingMode.BY_DURATION
        )
    }
}
