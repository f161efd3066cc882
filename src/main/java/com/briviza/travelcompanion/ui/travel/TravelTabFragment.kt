/*
 * Shows the travel tab: origin and destination airport fields, three filter buttons and a
 * horizontally paged list of travel directions with a bar marking the scroll position. User
 * actions are forwarded to a view model shared with other screens, and its live data drives text,
 * visibility and button looks here. Searches arrive as loading, success or error results that
 * switch between the list, a spinner and an error message. Choosing an airport field or a list
 * item navigates to another screen through the tabs' navigation actions.
 */
package com.briviza.travelcompanion.ui.travel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.domain.entity.Airport
import com.briviza.core.rx.Resource
import com.briviza.core.utils.UiUtils.hide
import com.briviza.core.utils.UiUtils.show
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.CenterZoomLayoutManager
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.TravelDirection
import com.briviza.travelcompanion.ui.maintabs.TabsFragmentDirections
import com.briviza.travelcompanion.ui.traveldetails.TravelDetailsArgumentBundle
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import kotlinx.android.synthetic.main.fragment_travel_tab.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TravelTabFragment : Fragment() {

    companion object {
        private const val LAYOUT = R.layout.fragment_travel_tab
        private const val RECYCLER_PREFETCH = 4
        private val AIRPORT_TO_STRING_CONVERTER = AirportToStringConverter()
    }

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so fragments in the same
     * activity see the same airports, filters and results.
     */
    private val viewModel: TravelTabViewModel by sharedViewModel()

    private val travelsAdapter = TravelsDirectionAdapter()
    private lateinit var layoutManager: LinearLayoutManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is registered as an observer of this fragment's lifecycle, so it receives
        // its lifecycle events from attach onward.
        lifecycle.addObserver(viewModel)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRAVEL_TAB)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LAYOUT, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any airport is observed, so the origin title starts in the state matching
        // the field's current text.
        updateOriginViewsVisibility()

        originEditText.setOnClickListener { openTravelAirportsInput(SelectedInput.ORIGIN) }
        destinationEditText.setOnClickListener { openTravelAirportsInput(SelectedInput.DESTINATION) }
        clearTextImageView.setOnClickListener { viewModel.onClearDestinationAirportInputClicked() }
        tryAgainButton.setOnClickListener { viewModel.onTryAgainClick() }
        travel_origin.setOnClickListener { viewModel.loadLocation() }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the
        // synthetic view references below are only touched while the view exists.
        viewModel.originAirport.observe(viewLifecycleOwner) { originAirport ->
            originAirportObserved(originAirport)
        }

        viewModel.destinationAirport.observe(viewLifecycleOwner) { destinationAirport ->
            destinationAirportObserved(destinationAirport)
        }


        // The layout manager must be assigned here, before the scroll listener is added, because
        // that listener dereferences it with !!.
        layoutManager = CenterZoomLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        layoutManager.initialPrefetchItemCount = RECYCLER_PREFETCH
        // The snap helper settles scrolling on one item at a time, which keeps the first visible
        // position used by the position bar meaningful.
        PagerSnapHelper().attachToRecyclerView(travelDestinationsRecyclerView)
        travelDestinationsRecyclerView.layoutManager = layoutManager
        travelDestinationsRecyclerView.adapter = travelsAdapter

        // The fragment passes navigateToTravelDetails as a callback, leaving it to the view model
        // to decide whether and with which argument bundle navigation happens.
        travelsAdapter.onDirectionItemClick = { travelDirection ->
            viewModel.onTravelItemClicked(travelDirection, this::navigateToTravelDetails)
        }

        viewModel.foundTravelDestinations.observe(viewLifecycleOwner) { travelDirectionResult ->
            onTravelDestinationsResult(travelDirectionResult)
        }

        initializeOnScrollForRecyclerView()
        initializeFilterButtons()
    }

    private fun initializeFilterButtons() {

        filter_button_no_filter.setOnClickListener {
            viewModel.filterSelected(TravelTabViewModel.Filter.NO_FILTER)
        }

        filter_button_no_pcr.setOnClickListener {
            viewModel.filterSelected(TravelTabViewModel.Filter.NO_PCR)
        }

        filter_button_no_quarantine.setOnClickListener {
            viewModel.filterSelected(TravelTabViewModel.Filter.NO_QUARANTINE)
        }

        viewModel.noFilter.observe(viewLifecycleOwner) {
            changeFilterState(filter_button_no_filter, it)
        }

        viewModel.pcrFilter.observe(viewLifecycleOwner) {
            changeFilterState(filter_button_no_pcr, it)
        }

        viewModel.quarantineFilter.observe(viewLifecycleOwner) {
            changeFilterState(filter_button_no_quarantine, it)
        }
    }

    /**
     * The button is drawn as selected whenever the observed value is non-null, whatever that value
     * is; only null draws it unselected.
     */
    private fun changeFilterState(button: Button, state: Boolean?) {
        if (state != null) {
            button.background = ContextCompat.getDrawable(button.context, R.drawable.filter_selected_on)
            button.setTextColor(button.resources.getColor(R.color.black, null))
        } else {
            button.background = ContextCompat.getDrawable(button.context, R.drawable.filter_selected_off)
            button.setTextColor(button.resources.getColor(R.color.whiteAlpha5, null))
        }
    }

    private fun originAirportObserved(airport: Airport?) {
        originEditText.text = AIRPORT_TO_STRING_CONVERTER.convert(airport)
        // The subtitle text is parsed as HTML in compact mode and reset on every origin change.
        subTileTextView.text = HtmlCompat.fromHtml(getString(R.string.travelTab_discoverPlaces), HtmlCompat.FROM_HTML_MODE_COMPACT)
        updateOriginViewsVisibility()
    }

    private fun destinationAirportObserved(airport: Airport?) {
        destinationEditText.text = AIRPORT_TO_STRING_CONVERTER.convert(airport)
        updateDestinationViewsVisibility()
    }

    /**
     * Both airport fields open the same input screen; the SelectedInput argument tells it which
     * field is being edited.
     */
    private fun openTravelAirportsInput(selectedInput: SelectedInput) {
        val action = TabsFragmentDirections.actionTabsToTravelAirportsInput(selectedInput)
        NavHostFragment.findNavController(this).navigate(action)
    }

    fun navigateToTravelDetails(travelDetailsArgBundle: TravelDetailsArgumentBundle) {
        val action = TabsFragmentDirections.actionTabsToTravelDetails(travelDetailsArgBundle)
        findNavController().navigate(action)
    }

    /**
     * Visibility follows whatever text the converter produced, so an empty field hides both the
     * title and the clear icon.
     */
    private fun updateDestinationViewsVisibility() {
        if (destinationEditText.text.isNotEmpty()) {
            destinationTitle.visibility = View.VISIBLE
            clearTextImageView.visibility = View.VISIBLE
        } else {
            destinationTitle.visibility = View.GONE
            clearTextImageView.visibility = View.GONE
        }
    }

    private fun updateOriginViewsVisibility() {
        if (originEditText.text.isNotEmpty()) {
            originTitle.visibility = View.VISIBLE
        } else {
            originTitle.visibility = View.GONE
        }
    }

    private fun onTravelDestinationsResult(travelDirectionResult: Resource<List<TravelDirection>>) {
        // Each branch sets every affected view explicitly, so the screen state does not depend on
        // which result came before.
        when (travelDirectionResult) {
            is Resource.Success -> {
                progressBar.hide()
                travelsAdapter.setItems(travelDirectionResult.data)

                // An empty success leaves nothing to page through, so the subtitle and position
                // bar are hidden.
                if (travelDirectionResult.data.isEmpty()) {
                    subTileTextView.hide()
                    id_progress_bar.hide()
                    id_progress_bar_background.hide()
                } else {
                    subTileTextView.show()
                    id_progress_bar.show()
                    id_progress_bar_background.show()
                }
                textViewError.hide()
            }
            is Resource.Error -> {
                // Error and loading both clear the adapter so cards from an earlier search are not
                // shown under the message or spinner.
                travelsAdapter.setItems(emptyList())

                progressBar.hide()
                textViewError.show()
                subTileTextView.hide()
                id_progress_bar.hide()
                id_progress_bar_background.hide()
            }
            is Resource.Loading -> {
                travelsAdapter.setItems(emptyList())
                progressBar.show()
                textViewError.hide()
                subTileTextView.hide()
                id_progress_bar.hide()
                id_progress_bar_background.hide()
            }
        }
    }

    private fun initializeOnScrollForRecyclerView() {
        // Recomputes the position bar width on every scroll step from the layout manager's current
        // positions.
        travelDestinationsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The list's layout manager is the LinearLayoutManager set in onViewCreated, which
                // is why the non-null assertion and casts hold.
                val recyclerViewItemNumber = recyclerView.layoutManager!!.itemCount
                var first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val firstCompletelyVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                val layoutParamsBackground = id_progress_bar_background.layoutParams

                // When no item is fully visible while scrolling left, the first visible item is
                // the one sliding in, so one is added to keep counting the item still mostly on
                // screen.
                if (firstCompletelyVisibleItemPosition < 0 && dx < 0) {
                    first++
                }
                // The progress bar covers the share of the background matching the scrolled position
                val layoutParams = id_progress_bar.layoutParams
                // Integer arithmetic: a 300-pixel background, five items and first position 1
                // gives 300 * 2 / 5 = 120. A first position of -1, meaning none, gives width 0,
                // and an empty list is guarded to avoid division by zero.
                layoutParams.width = if (recyclerViewItemNumber != 0) {
                    layoutParamsBackground.width * (first + 1) / recyclerViewItemNumber
                } else {
                    0
                }
                id_progress_bar.layoutParams = layoutParams
            }
        })
    }

}
