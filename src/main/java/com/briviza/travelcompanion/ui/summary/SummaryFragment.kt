/*
 * Runs the trip summary screen. It copies its navigation arguments into a shared SummaryViewModel,
 * then binds that model's LiveData streams to the forward-leg header, the flight list, the
 * add-return template, the save button title and a progress view. User actions are passed to the
 * view model together with navigation callbacks: adding a connecting flight, adding a return leg,
 * saving, and swipe-deleting a flight. Those callbacks open the add-flight or trip-list
 * destination. A nested swipe helper turns a swiped row's position into a flight through the
 * adapter.
 */
package com.briviza.travelcompanion.ui.summary

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import com.briviza.core.domain.entity.Flight
import com.briviza.core.rx.Resource
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.MainTab
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import com.briviza.travelcompanion.ui.support.RecyclerItemSwipeUtil
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import com.briviza.travelcompanion.util.pixelToDensityPixel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SummaryFragment : Fragment() {

    private val args: SummaryFragmentArgs by navArgs()

    /**
     * Koin's sharedViewModel scopes the model to the host activity, so its state outlives this
     * fragment and can carry over from an earlier visit.
     */
    internal val summaryViewModel: SummaryViewModel by sharedViewModel()

    private val summaryFlightsAdapter = SummaryFlightsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The clear must run before the setters below, or it would wipe the trip id, return flag
        // and mode just passed in.
        if (args.clearOnStart) {
            summaryViewModel.clearViewModel()
        }
        // The trip id is set only when present, so a null argument leaves whatever id the model
        // already holds.
        args.tripId?.let {
            summaryViewModel.onTripIdSet(it)
        }
        summaryViewModel.onIsReturnTripSet(args.isReturnTrip)
        summaryViewModel.onAddFlightMode(args.addMode)

        val swipeActionsUtil = LegsSwipeActionsUtil(
            requireContext(),
            requireView().findViewById(R.id.summaryRecyclerView)
        )
        // The view model decides whether and how to proceed, and calls openAddFlightScreen with
        // the chosen AddFlightMode.
        summaryFlightsAdapter.flightButtonClick = {
            summaryViewModel.onAddConnectingFlightClick(::openAddFlightScreen)
        }
        requireView().findViewById<RecyclerView>(R.id.summaryRecyclerView).adapter =
            summaryFlightsAdapter

        // A null or unlisted mode falls back to the edit title. The analytics screen event is
        // logged only for CREATING and EDITING, on every emission.
        summaryViewModel.screenMode.observe(viewLifecycleOwner) { type ->
            val buttonTitle = type?.let {
                when (type) {
                    SummaryViewModel.ScreenMode.CREATING -> {
                        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRIP_SUMMARY)
                        getString(R.string.summary_addToTripButtonTitle)
                    }
                    SummaryViewModel.ScreenMode.EDITING -> {
                        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRIP_DETAILS)
                        getString(R.string.summary_editTripButtonTitle)
                    }
                    else -> getString(R.string.summary_editTripButtonTitle)
                }
            } ?: getString(R.string.summary_editTripButtonTitle)
            requireView().findViewById<Button>(R.id.saveTripButton).also { button ->
                button.text = buttonTitle
            }
        }
        summaryViewModel.forwardLegInfo.observe(viewLifecycleOwner) {
            bindForwardLegsItem(it)
        }
        summaryViewModel.flights.observe(viewLifecycleOwner) {
            bindFlights(it)
        }
        summaryViewModel.isAddReturnVisible.observe(viewLifecycleOwner) {
            bindAddReturnView(it)
        }
        summaryViewModel.saveTripProgress.observe(viewLifecycleOwner) {
            bindSaveTripProgress(it)
        }
        summaryViewModel.toast.observe(viewLifecycleOwner) {
            it?.let { text -> displayToast(text) }
        }

        // The handler receives the swiped row's adapter position, which getFlight maps to the
        // flight to delete.
        swipeActionsUtil.deleteItemHandler = {
            summaryViewModel.deleteFlight(summaryFlightsAdapter.getFlight(it))
        }

        requireView().findViewById<View>(R.id.returnTemplateItem).let { returnTemplateItem ->
            returnTemplateItem.findViewById<Button>(R.id.addReturnTripButton)
                .setOnClickListener {
                    // The return path uses clearStackAndOpenAddFlightScreen, which marks the next
                    // screen as a new return trip instead of forwarding this screen's arguments.
                    summaryViewModel.onAddReturnClick(::clearStackAndOpenAddFlightScreen)
                }
        }

        requireView().findViewById<Button>(R.id.saveTripButton).setOnClickListener {
            // The current button text, which was set by the screenMode observer, is handed to the
            // view model along with a callback that opens the trip list once saving finishes.
            summaryViewModel.onSaveTripClick(
                requireView().findViewById<Button>(R.id.saveTripButton).text.toString()
            ) {
                openTripListScreen()
            }
        }
    }

    override fun onDestroyView() {
        // The adapter is a fragment field that outlives the view, so it is detached here to drop
        // its link to the destroyed RecyclerView.
        view?.findViewById<RecyclerView>(R.id.summaryRecyclerView)?.adapter = null
        super.onDestroyView()
    }

    /**
     * A null legInfo hides the forward-leg item, and a non-null one shows it and fills all four
     * text fields.
     */
    private fun bindForwardLegsItem(legInfo: LegInfo?) {
        legInfo?.let {
            UiUtils.show(requireView().findViewById<View>(R.id.forwardFilledLegsItem))
            requireView().findViewById<View>(R.id.forwardFilledLegsItem).let { legsItem ->

                with(legsItem.findViewById<TextView>(R.id.forwardOriginAirportCode)) {
                    text = it.originAirportCode
                }
                with(legsItem.findViewById<TextView>(R.id.forwardOriginAirportName)) {
                    text = it.originAirportName
                }
                with(legsItem.findViewById<TextView>(R.id.forwardDestinationAirportCode)) {
                    text = it.destinationAirportCode
                }
                with(legsItem.findViewById<TextView>(R.id.forwardDestinationAirportName)) {
                    text = it.destinationAirportName
                }
            }
        } ?: UiUtils.hide(requireView().findViewById<View>(R.id.forwardFilledLegsItem))
    }

    private fun bindFlights(flights: List<Flight>) {
        summaryFlightsAdapter.setFlights(flights)
        // An empty list leaves the screen. Deleting the last flight by swipe, or observing a model
        // with no flights, navigates to the trip list.
        if (flights.isEmpty()) {
            openTripListScreen()
        }
    }

    private fun bindAddReturnView(isReturnButtonVisible: Boolean) {
        if (isReturnButtonVisible) {
            UiUtils.show(requireView().findViewById(R.id.returnTemplateItem))
        } else {
            UiUtils.hide(requireView().findViewById(R.id.returnTemplateItem))
        }
    }

    /**
     * Only Loading shows the progress view. Success and Error both hide it, and their payloads are
     * not read here.
     */
    private fun bindSaveTripProgress(result: Resource<Boolean?>) {
        when (result) {
            is Resource.Success -> {
                UiUtils.hide(requireView().findViewById(R.id.progressView))
            }
            is Resource.Loading -> {
                UiUtils.show(requireView().findViewById(R.id.progressView))
            }
            is Resource.Error -> {
                UiUtils.hide(requireView().findViewById(R.id.progressView))
            }
        }
    }

    /**
     * Sets isAddingNewTrip and isReturnTrip to true and passes no tripId, unlike
     * openAddFlightScreen.
     */
    internal fun clearStackAndOpenAddFlightScreen(addFlightMode: AddFlightMode) {
        val action =
            SummaryFragmentDirections.actionTripSummaryToAddFlight(
                isAddingNewTrip = true,
                isReturnTrip = true,
                addMode = addFlightMode
            )
        findNavController().navigate(action)
    }

    /**
     * Forwards this screen's tripId and isReturnTrip arguments, with isAddingNewTrip false, so the
     * added flight joins the current trip.
     */
    internal fun openAddFlightScreen(addFlightMode: AddFlightMode) {
        val action =
            SummaryFragmentDirections.actionTripSummaryToAddFlight(
                isAddingNewTrip = false,
                tripId = args.tripId,
                isReturnTrip = args.isReturnTrip,
                addMode = addFlightMode
            )
        findNavController().navigate(action)
    }

    /**
     * Opens the tabs destination with the TRIPS tab selected.
     */
    internal fun openTripListScreen() {
        val action =
            SummaryFragmentDirections.actionTripSummaryToTabs(
                MainTab.TRIPS
            )
        findNavController().navigate(action)
    }

    private fun displayToast(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    // Swipe-to-delete action for flight items of the summary list.
    private class LegsSwipeActionsUtil(
        context: Context,
        recyclerView: RecyclerView
    ) : RecyclerItemSwipeUtil(context, recyclerView) {

        /**
         * Assigned by the fragment after construction. While it is null, tapping the delete button
         * does nothing.
         */
        var deleteItemHandler: ((Int) -> Unit)? = null

        private val deleteButton: UnderlayButton = context.getString(R.string.summary_deleteButtonTitle).let { deleteString ->
            UnderlayButton(
                context,
                deleteString,
                R.drawable.ic_trip_delete,
                pixelToDensityPixel(SWIPE_BUTTON_TEXT_SIZE, context)
            ).apply {
                // The handler is read at click time, so assigning it after this button is built
                // still takes effect. The Int is the row position.
                clickHandler = { deleteItemHandler?.invoke(it) }
            }
        }

        /**
         * Only flight rows can be swiped, and any other view type in the adapter stays fixed.
         */
        override fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean {
            return viewHolder is SummaryFlightsAdapter.FlightItemHolder
        }

        /**
         * Every swipeable row shares the single delete button instance.
         */
        override fun getUnderlayButtons(viewHolder: RecyclerView.ViewHolder)
                : List<UnderlayButton> = listOf(deleteButton)

        companion object {
            // Converted with pixelToDensityPixel before being passed to the underlay button as its
            // text size.
            private const val SWIPE_BUTTON_TEXT_SIZE = 20f
        }
    }

}
