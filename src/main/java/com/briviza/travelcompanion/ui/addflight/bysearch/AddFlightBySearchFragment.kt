/*
 * Lets the user pick an origin airport, a destination airport and a date, run a flight search, and
 * add a chosen leg to the trip summary. The fragment forwards clicks to FlightBySearchViewModel
 * and renders its LiveData. It also uses SummaryViewModel, which seeds the search and receives the
 * added flight. Both view models are scoped to the activity, so their state outlives this
 * fragment's view. In onCreate the view model is initialised and then seeded from the summary;
 * onViewCreated wires listeners and observers; the add button hands the selected leg to
 * showLegInSummary, which navigates to the trip summary.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import com.briviza.core.domain.entity.Flight
import com.briviza.core.rx.Resource
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.AddFlightMode
import com.briviza.travelcompanion.ui.addflight.AddFlightUtils
import com.briviza.travelcompanion.ui.addflight.FlightDatePickerDialogBuilder
import com.briviza.travelcompanion.ui.addflight.FlightDateToStringConverter
import com.briviza.travelcompanion.ui.addflight.FlightsAdapter
import com.briviza.travelcompanion.ui.summary.SummaryViewModel
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import java.util.Date
import kotlinx.android.synthetic.main.fragment_add_flight_by_search.view.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AddFlightBySearchFragment : Fragment() {

    companion object {

        private val LAYOUT = R.layout.fragment_add_flight_by_search

        private val FLIGHT_DATE_TO_STRING_CONVERTER = FlightDateToStringConverter()

        const val MAX_STOPOVER_DURATION_DAYS = 2

    }

    /**
     * Mirrors viewModel.isConnectingFlight through its observer and stays false until that
     * LiveData emits; openDatePicker reads it to decide whether the picker gets an upper date
     * limit.
     */
    private var isConnectingFlight = false

    /**
     * Lazy because requireContext only works once the fragment is attached. One builder is reused
     * for every dialog, so openDatePicker must overwrite all of its fields each time.
     */
    private val datePickerDialogBuilder: FlightDatePickerDialogBuilder by lazy { FlightDatePickerDialogBuilder(requireContext()) }

    private val args: AddFlightBySearchFragmentArgs by navArgs()

    /**
     * Taken from the activity, so it is shared with the summary screen: this fragment reads its
     * flights and adds the chosen leg to it. Access is unsynchronised and must happen after
     * attachment, since requireActivity throws before that.
     */
    private val summaryViewModel: SummaryViewModel by lazy(LazyThreadSafetyMode.NONE) {
        requireActivity().getViewModel<SummaryViewModel>()
    }

    /**
     * Activity scope keeps the entered airports, date and results while the user visits the
     * airport code input screen and comes back.
     */
    internal val viewModel: FlightBySearchViewModel by lazy(LazyThreadSafetyMode.NONE) {
        requireActivity().getViewModel<FlightBySearchViewModel>()
    }

    /**
     * Created once per fragment instance, so it can outlive a view; onDestroyView detaches it from
     * the RecyclerView.
     */
    private val resultAdapter = FlightsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the summary data is passed in, so the seeding below reaches an already
        // initialised view model.
        viewModel.onCreate()
        retrieveDataFromSummaryViewModel(args.isAddingNewTrip, args.isReturnTrip)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LAYOUT, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.ADD_FLIGHT_BY_SEARCH)

        // A tapped row only selects the leg; the selection comes back through selectedFlight,
        // which shows the add button.
        resultAdapter.flightItemClick = { flight -> viewModel.onLegSelected(flight) }

        requireView().legsRecyclerView.adapter = resultAdapter

        requireView().originInput.findViewById<TextView>(R.id.inputTitle).text = getString(R.string.addFlightBySearch_fromViewTitle)
        // The view model decides whether to open the input screen, and with what initial text, by
        // invoking the callback.
        requireView().originInput.setOnClickListener {   viewModel.onOriginAirportInputClick { openOriginInputScreen(it)} }
        requireView().destinationInput.findViewById<TextView>(R.id.inputTitle).text = getString(R.string.addFlightBySearch_toViewTitle)
        requireView().destinationInput.setOnClickListener { viewModel.onDestinationAirportInputClick { openDestinationInputScreen(it) } }
        requireView().dateInput.findViewById<TextView>(R.id.inputTitle).text = getString(R.string.addFlight_dateTextViewPlaceholder)
        requireView().dateInput.findViewById<ImageView>(R.id.icon).setImageResource(R.mipmap.ic_calendar)
        requireView().dateInput.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        // The view model supplies the current date and the earliest allowed date. The picked date
        // goes back through onDateSelected and returns through flightDate to bindDate.
        requireView().dateInput.setOnClickListener {
            viewModel.onAddDateClick { date, minSearchDate ->
                openDatePicker(date, minSearchDate) { selectedDate ->
                    viewModel.onDateSelected(selectedDate)
                }
            }
        }
        requireView().searchButton.setOnClickListener { viewModel.onSearchClick() }
        requireView().addFlightButton.setOnClickListener {
            viewModel.onAddFlightClick { leg -> showLegInSummary(leg) }
        }

        // Observers are bound to viewLifecycleOwner, so they detach with the view and are
        // registered again for each new view.
        viewModel.originAirportCode.observe(viewLifecycleOwner) { displayOriginAirportCode(it) }
        viewModel.isConnectingFlight.observe(viewLifecycleOwner) { isConnectingFlight = it }
        viewModel.destinationAirportCode.observe(viewLifecycleOwner) { displayDestinationAirportCode(it) }
        viewModel.flightDate.observe(viewLifecycleOwner) { bindDate(it) }
        viewModel.foundLegs.observe(viewLifecycleOwner) { displayFoundFlights(it) }
        viewModel.selectedFlight.observe(viewLifecycleOwner) { onFlightSelectionChanged(it) }
        viewModel.isSearchAvailable.observe(viewLifecycleOwner) { bindSearchButtonEnabled(it) }
        // A null toast value is ignored, so only real messages are shown.
        viewModel.toast.observe(viewLifecycleOwner) { message -> if (message != null) { displayToast(message) } }
    }

    override fun onDestroyView() {
        // Runs before super while the view is still reachable, so the RecyclerView no longer holds
        // the adapter once the view is gone.
        requireView().legsRecyclerView.adapter = null
        super.onDestroyView()
    }

    private fun retrieveDataFromSummaryViewModel(isNewTrip: Boolean, isReturnTrip:Boolean) {
        // The condition reduces to seeding whenever an existing trip is edited or a new return
        // trip is started. Examples: (isNewTrip=true, isReturnTrip=false) skips seeding; (false,
        // any) seeds with isNewReturnTrip=false; (true, true) seeds with true.
        if (!isNewTrip || (isNewTrip && isReturnTrip)) {
            // If the summary has no flights loaded yet (null), nothing is seeded.
            val flights =  summaryViewModel.flights.value
            if (flights != null) {
                val isNewReturnTrip = isNewTrip && isReturnTrip
                viewModel.onSummaryLastFlightFound(flights, isNewReturnTrip)
            }
        }
    }

    /**
     * Maps each Resource state to which of the loader, start-search prompt and no-results panels
     * is visible.
     */
    private fun displayFoundFlights(result: Resource<List<Flight>>) {
        when (result) {
            is Resource.Success -> {
              // An empty success shows the start-search prompt, not the no-results panel; the
              // no-results panel appears only for errors.
              if (result.data.isEmpty()) UiUtils.show(requireView().startSearchDisplay) else UiUtils.hide(requireView().startSearchDisplay)
                UiUtils.hide(requireView().notResultsDisplay)
                UiUtils.hide(requireView().loaderView)
                resultAdapter.setFlights(result.data)
            }
            is Resource.Loading -> {
                UiUtils.show(requireView().loaderView)
                UiUtils.hide(requireView().startSearchDisplay)
                UiUtils.hide(requireView().notResultsDisplay)
            }
            is Resource.Error -> {
                UiUtils.hide(requireView().loaderView)
                UiUtils.hide(requireView().startSearchDisplay)
                // NoResultsFoundException gets the specific no-flight texts; any other error gets
                // the generic error title and message.
                when (result.error) {
                    is NoResultsFoundException -> {
                        UiUtils.show(requireView().notResultsDisplay)
                        requireView().noSearchResultTitle.text = requireView().noSearchResultTitle.context.resources.getString(R.string.addFlight_errorNoFlightFound)
                        requireView().noResultDescription.text = requireView().noResultDescription.context.resources.getString(R.string.addFlightBySearch_searchErrorDefaultTitle)
                    }
                    else -> {
                        UiUtils.show(requireView().notResultsDisplay)
                        requireView().noSearchResultTitle.text = requireView().noSearchResultTitle.context.resources.getString(R.string.error_title)
                        requireView().noResultDescription.text = requireView().noResultDescription.context.resources.getString(R.string.error_default_message)
                    }
                }
                // The list is emptied so that results from an earlier search do not stay on screen
                // after a failure.
                resultAdapter.setFlights(emptyList())
            }
        }
    }

    private fun onFlightSelectionChanged(flight: Flight?) {
        // The add button is visible only while a flight is selected; clearing the selection hides
        // it again.
        if (flight != null) {
            UiUtils.show(requireView().addFlightButton, true)
        } else {
            UiUtils.hide(requireView().addFlightButton, true)
        }
    }

    private fun bindSearchButtonEnabled(isEnabled: Boolean) {
        // When disabled, the button is made non-clickable, so onSearchClick cannot fire;
        // background and text colour are swapped to match.
        if(isEnabled) {
            requireView().searchButton.setBackgroundResource(R.drawable.search_flight_button_active_background)
            requireView().searchButton.isClickable = true
            requireView().searchButton.setTextColor(Color.WHITE)
        }else{
            requireView().searchButton.setBackgroundResource(R.drawable.search_flight_button_background)
            requireView().searchButton.isClickable = false
            requireView().searchButton.setTextColor(ContextCompat.getColor(requireContext(),R.color.magnesium))
        }
    }


    internal fun showLegInSummary(flight: Flight) {
        // A new trip clears the summary first, so the leg starts a fresh trip and navigation
        // passes a null trip id. Otherwise args.tripId is passed so the leg joins that trip.
        // isReturnTrip is forwarded in both cases.
        if (args.isAddingNewTrip) summaryViewModel.clearViewModel()
        summaryViewModel.addFlight(flight)
        val directions = if (args.isAddingNewTrip) {
            AddFlightBySearchFragmentDirections.actionAddFlightBySearchToTripSummary(
                null, false,args.isReturnTrip, AddFlightMode.BY_SEARCH)
        }
        else {
            AddFlightBySearchFragmentDirections.actionAddFlightBySearchToTripSummary(
                args.tripId,false,args.isReturnTrip, AddFlightMode.BY_SEARCH)
        }
        NavHostFragment.findNavController(this).navigate(directions)
    }

    private fun displayOriginAirportCode(value: String?) {
        // Null or blank hides the value view, leaving only the input's title visible.
        if (value.isNullOrBlank()) {
            UiUtils.hide(requireView().originInput.findViewById<TextView>(R.id.inputValue))
        } else {
            requireView().originInput.findViewById<TextView>(R.id.inputValue).text = value
            UiUtils.show(requireView().originInput.findViewById<TextView>(R.id.inputValue))
        }

    }

    private fun displayDestinationAirportCode(value: String?) {
        if (value.isNullOrBlank()) {
            UiUtils.hide(requireView().destinationInput.findViewById<TextView>(R.id.inputValue))
        } else {
            // Here the value is shown before its text is set, the reverse of the origin variant;
            // the visible result is the same.
            UiUtils.show(requireView().destinationInput.findViewById<TextView>(R.id.inputValue))
            requireView().destinationInput.findViewById<TextView>(R.id.inputValue).text = value
        }
    }

    internal fun openOriginInputScreen(initInput: String?) {
        // 0 marks the origin airport input
        val action = AddFlightBySearchFragmentDirections.actionAddFlightBySearchToAirportCodeInput(
            0,
            initInput
        )
        NavHostFragment.findNavController(this).navigate(action)
    }

    internal fun openDestinationInputScreen(initInput: String?) {
        // 1 marks the destination airport input
        val action = AddFlightBySearchFragmentDirections.actionAddFlightBySearchToAirportCodeInput(
            1,
            initInput
        )
       NavHostFragment.findNavController(this).navigate(action)
    }

    private fun bindDate(date: Date?) {
        // A null date hides the value view, leaving only the placeholder title and the calendar
        // icon.
        if (date == null) {
            UiUtils.hide(requireView().dateInput.findViewById<TextView>(R.id.inputValue))
        } else {
            UiUtils.show(requireView().dateInput.findViewById<TextView>(R.id.inputValue))
            requireView().dateInput.findViewById<TextView>(R.id.inputValue).text = FLIGHT_DATE_TO_STRING_CONVERTER.convert(date)
        }
    }

    internal fun openDatePicker(date: Date, minDate: Date, onDateSelected: (Date) -> Unit) {

        // Only connecting flights get an upper bound, derived from minDate by
        // AddFlightUtils.getFlightMaxDate. Otherwise null is assigned, which also clears any
        // maximum left on the shared builder by an earlier call.
        val maxDate = if (isConnectingFlight) AddFlightUtils.getFlightMaxDate(minDate) else null

        datePickerDialogBuilder.initDate = date
        datePickerDialogBuilder.onDateSelected = onDateSelected
        datePickerDialogBuilder.minDate = minDate
        datePickerDialogBuilder.maxDate = maxDate
        // A new dialog is built from the builder's current fields on every call.
        datePickerDialogBuilder.build().show()
    }

    private fun displayToast(message: String) {
        // The message comes from the view model's toast LiveData and is shown for the long
        // duration.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
