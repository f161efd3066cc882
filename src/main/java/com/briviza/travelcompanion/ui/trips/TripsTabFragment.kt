/*
 * Shows the user's trips as a list split into current, upcoming and past sections. The data comes
 * from LiveData streams of a view model that Koin shares at activity scope. Each trip-list
 * observer writes its own section into a fixed three-slot list and then sends every filled slot to
 * the adapter, so the sections keep a fixed order whatever order the streams emit in. Swipe
 * buttons on trip rows delete a trip or open its summary. Opening a timeline goes through the view
 * model, whose progress stream drives a blurred loader overlay, while separate streams fill the
 * count subtitle and switch to an empty-state view.
 */
package com.briviza.travelcompanion.ui.trips

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.domain.entity.Trip
import com.briviza.core.rx.Resource
import com.briviza.core.ui.adapter.section.RecyclerSection
import com.briviza.core.utils.UiUtils
import com.briviza.core.utils.Utils
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.maintabs.TabsFragmentDirections
import com.briviza.travelcompanion.ui.support.RecyclerItemSwipeUtil
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import com.briviza.travelcompanion.util.pixelToDensityPixel
import io.alterac.blurkit.BlurLayout
import kotlinx.android.synthetic.main.fragment_trips_tab.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TripsTabFragment(

) : Fragment(R.layout.fragment_trips_tab) {

    companion object {

        /**
         * Slot indices into tripSections, which fix the on-screen order as current, upcoming, then
         * past.
         */
        private const val TRIPS_SECTION_INDEX_CURRENT = 0
        private const val TRIPS_SECTION_INDEX_UPCOMING = 1
        private const val TRIPS_SECTION_INDEX_PAST = 2
        /**
         * Size of tripSections, so it must be one more than the largest slot index.
         */
        private const val NUMBER_OF_TRIP_SECTIONS = 3

        /**
         * Alpha shared by both swipe-button backgrounds, on Color.argb's 0..255 scale, so 120 is
         * about 47% opaque.
         */
        private const val ALPHA_BACKGROUND = 120

        /**
         * RGB channels of the details button background, combined with ALPHA_BACKGROUND in
         * TripsSwipeActionsUtil.
         */
        private const val EDIT_COLOR_RED = 43
        private const val EDIT_COLOR_GREEN = 115
        private const val EDIT_COLOR_BLUE = 255

        private const val DELETE_COLOR_RED = 255
        private const val DELETE_COLOR_GREEN = 156
        private const val DELETE_COLOR_BLUE = 131
    }

    /**
     * Registered as a lifecycle observer in onCreate, so the view model also receives this
     * fragment's lifecycle events.
     */
    internal val tripsViewModel: TripsTabViewModel by sharedViewModel()

    /**
     * Assigned in onViewCreated because it needs the inflated RecyclerView; onStop relies on that
     * assignment having happened.
     */
    private lateinit var swipeActionsUtil: TripsSwipeActionsUtil

    /**
     * Created with the fragment instance rather than with its view, and attached to the
     * RecyclerView in onViewCreated.
     */
    private val tripsAdapter = TripsAdapter()
    /**
     * A null slot means that section's stream has not emitted yet, and displaySections skips it.
     */
    private val tripSections: MutableList<RecyclerSection<String, UITrip>?> = MutableList(NUMBER_OF_TRIP_SECTIONS) { null }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(tripsViewModel)
    }

    override fun onStart() {
        super.onStart()

        // The blur stays paused until a Loading result calls startBlur.
        loaderView.findViewById<BlurLayout>(R.id.blurLayout).pauseBlur()
    }

    override fun onStop() {
        loaderView.findViewById<BlurLayout>(R.id.blurLayout).pauseBlur()

        // Collapses any row whose swipe buttons are open, so the list comes back with no buttons
        // showing.
        swipeActionsUtil.closeAll()

        super.onStop()
    }

    override fun onResume() {
        super.onResume()

        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRIP_LIST)

        // The Success branch of onTimelineProgressChanged never hides the loader, so this hide on
        // each resume clears an overlay left up after navigating away.
        UiUtils.hide(loaderView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()

        // Must run before the handlers below are assigned, because they are set on this instance.
        swipeActionsUtil = TripsSwipeActionsUtil(context, tripsRecyclerView)

        // Initialize recyclerView
        tripsRecyclerView.adapter = tripsAdapter
        tripsRecyclerView.isNestedScrollingEnabled = false

        // These observers are bound to viewLifecycleOwner, so a recreated view receives the latest
        // values again and rebuilds its sections and titles.
        tripsViewModel.timelineOpenProgress.observe(viewLifecycleOwner, Observer(this::onTimelineProgressChanged))
        tripsViewModel.tripsCounts.observe(viewLifecycleOwner, Observer(this::onTripsCountsChanged))
        tripsViewModel.pastTrips.observe(viewLifecycleOwner, Observer(this::onPastTripsChanged))
        tripsViewModel.currentTrips.observe(viewLifecycleOwner, Observer(this::onCurrentTripsChanged))
        tripsViewModel.upcomingTrips.observe(viewLifecycleOwner, Observer(this::onUpcomingTripsChanged))
        // Null toast values are ignored.
        tripsViewModel.toast.observe(viewLifecycleOwner, Observer { it?.let(::displayToast) })

        // pos is an adapter position, used to look up the trip whose trip id and timeline id are
        // passed to the delete call; the button title argument is unused here.
        swipeActionsUtil.deleteItemHandler = { _, pos ->
            val trip = tripsAdapter.getTrip(pos)
            tripsViewModel.deleteTrip(trip.tripId, trip.timelineId)
        }

        // The swipe util closes every open row before calling this handler, and the handler then
        // navigates to the trip summary.
        swipeActionsUtil.detailsItemHandler = { title, pos ->
            FirebaseAnalyticsUtils.logTripDetailsClicked(title)
            tripDetailsClicked(tripsAdapter.getTrip(pos))
        }

        addFlightButton.setOnClickListener {
            openAddTripScreen()
        }

        aboutPageButton.setOnClickListener {
            openAboutScreen()
        }
        // Returning true consumes the long press, so the normal click that would open the About
        // screen does not fire too.
        aboutPageButton.setOnLongClickListener {
            openChangeEndpointScreen()
            true
        }

        // The view model decides whether to continue, and navigation happens only if it invokes
        // the callback with a Trip.
        tripsAdapter.openTimelineHandler = {
            tripsViewModel.onOpenTimelineClick(it) { trip ->
                openTimelineScreen(trip)
            }
        }

        // Same pattern: the error dialog opens only if the view model calls back.
        tripsAdapter.onErrorTimelineClick = {
            tripsViewModel.onErrorTimelineClick(it) { trip ->
                showTimelineErrorDialog(trip)
            }
        }

        // The close icon cancels pending view model requests as well as hiding the overlay.
        loaderView.findViewById<ImageView>(R.id.closeImageView).setOnClickListener { onLoaderViewClosed() }

        tripsViewModel.isTripsListEmpty.observe(viewLifecycleOwner, Observer { isEmpty ->
            handleEmptyTripsState(isEmpty)
        })

        emptyTripsView.findViewById<Button>(R.id.addFlight).setOnClickListener { openAddTripScreen() }
    }

    /**
     * Loading shows the blurred overlay; Success leaves it up, because navigation is triggered
     * elsewhere and onResume hides it; Error stops the blur, hides the overlay and shows a toast.
     */
    private fun onTimelineProgressChanged(result: Resource<Any>) {
        when (result) {
            is Resource.Loading -> {
                loaderView.findViewById<BlurLayout>(R.id.blurLayout).startBlur()
                // Invalidate after startBlur so the blur layout redraws before it is shown.
                loaderView.findViewById<BlurLayout>(R.id.blurLayout).invalidate()
                UiUtils.show(loaderView, true)
            }
            is Resource.Success -> Unit // nothing to do
            is Resource.Error -> {
                loaderView.findViewById<BlurLayout>(R.id.blurLayout).pauseBlur()
                UiUtils.hide(loaderView, true)

                // The offline message is used only when Utils.isNoConnectionException accepts the
                // error; every other error gets the default message.
                val errorMessageId = if (Utils.isNoConnectionException(result.error)) {
                    R.string.tripsTab_errorOffline
                } else {
                    R.string.error_default_message
                }
                Toast.makeText(context, errorMessageId, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A count of zero uses a dedicated string instead of the plural. For example, current=2 and
     * upcoming=0 gives the "2" plural form followed by the zero string for upcoming.
     */
    private fun onTripsCountsChanged(tripsCounts: TripsCounts) {
        val currentTitle = if (tripsCounts.current == 0) {
            resources.getString(R.string.tripsTab_currentSectionTitleZero)
        } else {
            // The count is passed twice: first to choose the plural form, then as the format
            // argument.
            resources.getQuantityString(R.plurals.tripsTab_currentSectionTitle, tripsCounts.current, tripsCounts.current)
        }

        val upcomingTitle = if (tripsCounts.upcoming == 0) {
            resources.getString(R.string.tripsTab_upcomingSectionTitleZero)
        } else {
            resources.getQuantityString(R.plurals.tripsTab_upcomingSectionTitle, tripsCounts.upcoming, tripsCounts.upcoming)
        }

        tripsCountTextView.text = getString(R.string.trips_subtitle_template, currentTitle, upcomingTitle)
    }

    /**
     * The past section title carries no count, unlike the other two sections.
     */
    private fun onPastTripsChanged(trips: List<UITrip>) {
        val sectionTitle = getString(R.string.tripsTab_pastSectionTitle)
        tripSections[TRIPS_SECTION_INDEX_PAST] = RecyclerSection(sectionTitle, trips)

        displaySections(tripSections)
    }

    private fun onCurrentTripsChanged(trips: List<UITrip>) {
        // Uses the same title strings as the subtitle, but counts the list it receives rather than
        // TripsCounts.
        val currentTitle = if (trips.isEmpty()) {
            resources.getString(R.string.tripsTab_currentSectionTitleZero)
        } else {
            resources.getQuantityString(R.plurals.tripsTab_currentSectionTitle, trips.size, trips.size)
        }

        tripSections[TRIPS_SECTION_INDEX_CURRENT] = RecyclerSection(currentTitle, trips)

        displaySections(tripSections)
    }

    private fun onUpcomingTripsChanged(trips: List<UITrip>) {
        val upcomingTitle = if (trips.isEmpty()) {
            resources.getString(R.string.tripsTab_upcomingSectionTitleZero)
        } else {
            resources.getQuantityString(R.plurals.tripsTab_upcomingSectionTitle, trips.size, trips.size)
        }

        tripSections[TRIPS_SECTION_INDEX_UPCOMING] = RecyclerSection(upcomingTitle, trips)

        displaySections(tripSections)
    }

    private fun onLoaderViewClosed() {
        tripsViewModel.cancelRequests()
        UiUtils.hide(loaderView, true)
        loaderView.findViewById<BlurLayout>(R.id.blurLayout).pauseBlur()
    }

    /**
     * For example, if past trips arrive first, only the past section is shown; when current trips
     * arrive later they fill slot 0 and appear above it.
     */
    private fun displaySections(sections: List<RecyclerSection<String, UITrip>?>) {
        tripsAdapter.setSections(sections.filterNotNull())
    }

    private fun tripDetailsClicked(trip: UITrip) {
        val action = TabsFragmentDirections.actionTabsToTripSummary(trip.tripId, true)
        findNavController().navigate(action)
    }

    private fun openAddTripScreen() {
        val action = TabsFragmentDirections.actionTabsToAddFlight(true)
        findNavController().navigate(action)
    }

    private fun openChangeEndpointScreen() {
        val action = TabsFragmentDirections.actionTabsToChangeEndpointFragment()
        findNavController().navigate(action)
    }

    private fun openAboutScreen() {
        val action = TabsFragmentDirections.actionTabsToAboutPageFragment()
        findNavController().navigate(action)
    }

    internal fun openTimelineScreen(trip: Trip) {
        val action = TabsFragmentDirections.actionTabsToPaxNavigation(trip)
        findNavController().navigate(action)
    }

    /**
     * The positive button hands the trip to the view model for deletion. Cancel, the back key or a
     * touch outside only dismiss the dialog.
     */
    internal fun showTimelineErrorDialog(trip: UITrip) {
        val alertDialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.tripsTab_failedAlertTitle))
                .setMessage(getString(R.string.tripsTab_failedAlertDesc))
                .setNegativeButton(getString(R.string.tripsTab_failedAlertCancelButton)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(getString(R.string.tripsTab_failedAlertDeleteButton)) { dialog, _ ->
                    tripsViewModel.onTimelineAlertDeleteClick(trip)
                    dialog.dismiss()
                }
                .setCancelable(true)
                .create()

        alertDialog.show()
    }

    /**
     * The empty-state view and the list controls are mutually exclusive, so each branch shows one
     * group and hides the other.
     */
    private fun handleEmptyTripsState(isEmpty: Boolean) {
        if (isEmpty) {
            UiUtils.show(emptyTripsView)
            UiUtils.hide(tripsTitleTextView)
            UiUtils.hide(tripsCountTextView)
            UiUtils.hide(tripsRecyclerView)
            UiUtils.hide(addFlightButton)
        } else {
            UiUtils.hide(emptyTripsView)
            UiUtils.show(tripsTitleTextView)
            UiUtils.show(tripsCountTextView)
            UiUtils.show(tripsRecyclerView)
            UiUtils.show(addFlightButton)
        }
    }

    private fun displayToast(toast: String) {
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show()
    }

    /**
     * Adds swipe-to-reveal delete and details buttons to trip rows and passes their clicks on to
     * the handlers that the fragment sets.
     */
    private class TripsSwipeActionsUtil(context: Context, rv: RecyclerView) : RecyclerItemSwipeUtil(context, rv) {

        companion object {
            private const val SWIPE_BUTTON_TEXT_SIZE = 13f
        }

        /**
         * Each handler receives the button's text and the row position; if a handler is left null,
         * its button does nothing.
         */
        var deleteItemHandler: ((String, Int) -> Unit)? = null
        var detailsItemHandler: ((String, Int) -> Unit)? = null

        private val deleteButton: UnderlayButton
        private val detailsButton: UnderlayButton

        init {

            val deleteButtonTitle = context.getString(R.string.tripsTab_deleteButtonTitle)
            // Both buttons use the same size, converted from SWIPE_BUTTON_TEXT_SIZE with
            // pixelToDensityPixel.
            val deleteButtonTextSize = SWIPE_BUTTON_TEXT_SIZE.pixelToDensityPixel(context)
            val deleteButtonColor = Color.argb(ALPHA_BACKGROUND, DELETE_COLOR_RED, DELETE_COLOR_GREEN, DELETE_COLOR_BLUE)
            deleteButton = UnderlayButton(context, deleteButtonTitle, R.drawable.ic_trip_delete, deleteButtonTextSize, deleteButtonColor)

            val detailsButtonTitle = context.getString(R.string.tripsTab_detailsButtonTitle)
            val detailsButtonTextSize = SWIPE_BUTTON_TEXT_SIZE.pixelToDensityPixel(context)
            val detailsButtonColor = Color.argb(ALPHA_BACKGROUND, EDIT_COLOR_RED, EDIT_COLOR_GREEN, EDIT_COLOR_BLUE)
            detailsButton = UnderlayButton(context, detailsButtonTitle, R.drawable.ic_trip_details, detailsButtonTextSize, detailsButtonColor)

            // Delete leaves the rows as they are, while details calls closeAll before handing off.
            deleteButton.clickHandler = {
                deleteItemHandler?.invoke(deleteButton.text, it)
            }
            detailsButton.clickHandler = {
                closeAll()
                detailsItemHandler?.invoke(detailsButton.text, it)
            }
        }

        /**
         * The same two button instances are returned for every row, which is why their click
         * handlers take the position as a parameter.
         */
        override fun getUnderlayButtons(viewHolder: RecyclerView.ViewHolder): List<UnderlayButton> {
            return listOf(deleteButton, detailsButton)
        }

        override fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean {
            // Only TripsAdapter.ItemViewHolder rows can be swiped; any other view holder type in
            // the list cannot.
            return viewHolder is TripsAdapter.ItemViewHolder
        }

    }

}
