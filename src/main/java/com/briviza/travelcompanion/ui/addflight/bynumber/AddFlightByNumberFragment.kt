/*
 * Adds a flight to a trip by flight number and date. The user picks a number on a separate input
 * screen, picks a date in a dialog, searches, taps one result and confirms, and the flight is then
 * added to the summary. FlightByNumberViewModel holds the search state, and this fragment only
 * forwards clicks to it and redraws through LiveData observers set up in onViewCreated. Both view
 * models come from sharedViewModel, so their state is shared with other fragments of the same
 * activity and survives navigating to the number input and back.
 */
package com.briviza.travelcompanion.ui.addflight.bynumber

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
import com.briviza.travelcompanion.ui.addflight.FlightDatePickerDialogBuilder
import com.briviza.travelcompanion.ui.addflight.FlightDateToStringConverter
import com.briviza.travelcompanion.ui.addflight.FlightsAdapter
import com.briviza.travelcompanion.ui.addflight.bysearch.NoResultsFoundException
import com.briviza.travelcompanion.ui.summary.SummaryViewModel
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import kotlinx.android.synthetic.main.fragment_add_flight_by_number.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Date

class AddFlightByNumberFragment : Fragment() {

    companion object {
        private val LAYOUT = R.layout.fragment_add_flight_by_number

        private val FLIGHT_DATE_TO_STRING_CONVERTER =
            FlightDateToStringConverter()
    }

    /**
     * Navigation arguments: isAddingNewTrip and isReturnTrip choose how the summary is seeded and
     * how the result is saved, and tripId is sent on only for an existing trip.
     */
    private val args: AddFlightByNumberFragmentArgs by navArgs()

    private val summaryViewModel: SummaryViewModel by sharedViewModel()

    /**
     * Internal rather than private, and activity-scoped, so the number chosen on the input screen
     * is seen here through fullFlightNumber.
     */
    internal val viewModel: FlightByNumberViewModel by sharedViewModel()

    private val resultAdapter = FlightsAdapter()

    /**
     * Lazy because requireContext() throws before the fragment is attached. One builder is reused,
     * and openDatePicker overwrites its fields before every build.
     */
    private val datePickerDialogBuilder: FlightDatePickerDialogBuilder by lazy {
        FlightDatePickerDialogBuilder(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.onCreate()

        // Runs on every creation, including a return from the number input screen, so the shared
        // view model is seeded again from the summary's current last leg.
        retrieveDataFromSummaryViewModel(args.isAddingNewTrip, args.isReturnTrip)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(LAYOUT, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.ADD_FLIGHT_BY_NUMBER)

        // Selection is not drawn here. It goes back through selectedFlight, and
        // onFlightSelectionChanged shows or hides the add button.
        resultAdapter.flightItemClick = { viewModel.onFlightSelected(it) }

        requireView().legsRecyclerView.adapter = resultAdapter

        requireView().flightNumberInput.findViewById<TextView>(R.id.inputTitle).text =
            getString(R.string.addFlightByNumber_flightNumberLabel)

        requireView().flightNumberInput.findViewById<ImageView>(R.id.icon).setImageResource(R.mipmap.ic_aircraft)
        requireView().flightNumberInput.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        requireView().flightNumberInput.setOnClickListener { openFlightInputScreen() }

        requireView().dateInput.findViewById<TextView>(R.id.inputTitle).text =
            getString(R.string.addFlightByNumber_dateLabel)

        requireView().dateInput.findViewById<ImageView>(R.id.icon).setImageResource(R.mipmap.ic_calendar)
        requireView().dateInput.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
        requireView().dateInput.setOnClickListener {
            // The view model supplies the date to show first and the earliest allowed date. The
            // picked date goes back to onDateSelected and returns to the screen through the
            // flightDate observer.
            viewModel.onAddDateClick { date, minSearchDate ->
                openDatePicker(date, minSearchDate) { selectedDate ->
                    viewModel.onDateSelected(selectedDate)
                }
            }
        }

        requireView().searchButton.setOnClickListener { viewModel.onSearchClick() }
        // showFlightInSummary is passed as a callback, so saving and navigation happen only when
        // the view model calls it with a flight.
        requireView().addFlightButton.setOnClickListener { viewModel.onAddFlightClick(::showFlightInSummary) }

        viewModel.fullFlightNumber.observe(viewLifecycleOwner) {
            displayFlightNumber(it)
        }

        viewModel.flightDate.observe(viewLifecycleOwner) {
            bindDate(it)
        }

        viewModel.foundFlights.observe(viewLifecycleOwner) {
            displayFoundFlights(it)
        }

        viewModel.selectedFlight.observe(viewLifecycleOwner) {
            onFlightSelectionChanged(it)
        }

        viewModel.isSearchAvailable.observe(viewLifecycleOwner) {
            bindSearchButtonEnabled(it)
        }

        // The toast LiveData can hold null, and nothing is shown for it.
        viewModel.toast.observe(viewLifecycleOwner) {
            if (it != null) {
                displayToast(it)
            }
        }
    }

    private fun retrieveDataFromSummaryViewModel(isNewTrip: Boolean, isReturnTrip: Boolean) {
        // This reduces to !isNewTrip || isReturnTrip. For an existing trip the last leg is passed
        // with populateLastLegDate = false. For a new return trip it is passed with true. For a
        // new one-way trip nothing is passed.
        if (!isNewTrip || (isNewTrip && isReturnTrip)) {
            // A null or empty flight list in the summary gives null, and the view model is not
            // seeded.
            val flight = summaryViewModel.flights.value?.lastOrNull()
            if (flight != null) {
                val populateLastLegDate = isNewTrip && isReturnTrip
                viewModel.onSummaryLastLegFound(flight, populateLastLegDate)
            }
        }
    }

    /**
     * Loading shows only the loader. Success hides both messages and fills the list. Error hides
     * the loader and the start prompt, shows the message panel and empties the list.
     */
    private fun displayFoundFlights(result: Resource<out List<Flight>>) {
        when (result) {
            is Resource.Success -> {
                // An empty success result shows the start-search prompt, not the no-results panel.
                // That panel appears only for an Error.
                if (result.data.isEmpty()) {
                    UiUtils.show(requireView().startSearchNumberDisplay)
                } else {
                    UiUtils.hide(requireView().startSearchNumberDisplay)
                }

                UiUtils.hide(requireView().notResultsNumberDisplay)

                UiUtils.hide(requireView().loaderView)
                resultAdapter.setFlights(result.data)
            }
            is Resource.Loading -> {
                UiUtils.show(requireView().loaderView)
                UiUtils.hide(requireView().startSearchNumberDisplay)
                UiUtils.hide(requireView().notResultsNumberDisplay)
            }
            is Resource.Error -> {
                UiUtils.hide(requireView().loaderView)

                UiUtils.hide(requireView().startSearchNumberDisplay)

                // NoResultsFoundException gets the no-flight-found texts. Any other error gets the
                // generic error title and message in the same panel.
                if (result.error is NoResultsFoundException) {
                    UiUtils.show(requireView().notResultsNumberDisplay)

                    requireView().noSearchResultTitle.text =
                        requireView().noSearchResultTitle.context.resources.getString(
                            R.string.addFlightByNumber_errorNoFlighSelected
                        )
                    requireView().noResultDescription.text =
                        requireView().noResultDescription.context.resources.getString(
                            R.string.addFlight_errorNoFlightFound
                        )
                    resultAdapter.setFlights(emptyList())

                } else {
                    UiUtils.show(requireView().notResultsNumberDisplay)

                    requireView().noSearchResultTitle.text =
                        requireView().noSearchResultTitle.context.resources.getString(
                            R.string.error_title
                        )

                    requireView().noResultDescription.text =
                        requireView().noResultDescription.context.resources.getString(
                            R.string.error_default_message
                        )
                }
                resultAdapter.setFlights(emptyList())
            }
        }
    }

    private fun onFlightSelectionChanged(flight: Flight?) {
        if (flight != null) {
            // The add button is visible only while a flight is selected, so confirming without a
            // selection cannot be triggered from this screen.
            UiUtils.show(requireView().addFlightButton, animate = true)
        } else {
            UiUtils.hide(requireView().addFlightButton, animate = true)
        }
    }

    /**
     * setOnClickListener in onViewCreated makes the button clickable. This observer runs later and
     * sets isClickable from the view model, so a disabled search looks inactive and does not
     * respond.
     */
    private fun bindSearchButtonEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            requireView().searchButton.setBackgroundResource(R.drawable.search_flight_button_active_background)
            requireView().searchButton.isClickable = true
            requireView().searchButton.setTextColor(Color.WHITE)
        } else {
            requireView().searchButton.setBackgroundResource(R.drawable.search_flight_button_background)
            requireView().searchButton.isClickable = false
            requireView().searchButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.magnesium))
        }
    }

    internal fun showFlightInSummary(flight: Flight) {
        // When a new trip is being created, the summary is cleared first, so the added flight
        // becomes its only flight.
        if (args.isAddingNewTrip) summaryViewModel.clearViewModel()
        summaryViewModel.addFlight(flight)

        // Only an existing trip passes tripId. Both branches send clearOnStart = false because the
        // summary now holds the flight.
        val action = if (args.isAddingNewTrip) {
            // No tripId is passed here, so the navigation action's default is used. clearOnStart =
            // false keeps the summary just filled.
            AddFlightByNumberFragmentDirections.actionAddFlightByNumberToTripSummary(
                clearOnStart = false,
                isReturnTrip = args.isReturnTrip,
                addMode = AddFlightMode.BY_NUMBER
            )
        } else {
            AddFlightByNumberFragmentDirections.actionAddFlightByNumberToTripSummary(
                args.tripId,
                clearOnStart = false,
                isReturnTrip = args.isReturnTrip,
                addMode = AddFlightMode.BY_NUMBER
            )
        }

        NavHostFragment.findNavController(this)
            .navigate(action)
    }

    private fun openFlightInputScreen() {
        val action =
            AddFlightByNumberFragmentDirections.actionAddFlightByNumberToFlightNumberInput()

        NavHostFragment.findNavController(this)
            .navigate(action)
    }

    private fun displayFlightNumber(flightNumber: String?) {
        if (!flightNumber.isNullOrBlank()) {
            // A null or blank number hides the value line and leaves only the label.
            requireView().flightNumberInput.findViewById<TextView>(R.id.inputValue).text = flightNumber
            UiUtils.show(requireView().flightNumberInput.findViewById<TextView>(R.id.inputValue))
        } else {
            UiUtils.hide(requireView().flightNumberInput.findViewById<TextView>(R.id.inputValue))
        }
    }

    private fun bindDate(date: Date?) {
        if (date != null) {
            UiUtils.show(requireView().dateInput.findViewById<TextView>(R.id.inputValue))
            // The date is formatted by the shared FlightDateToStringConverter. A null date hides
            // the value line.
            requireView().dateInput.findViewById<TextView>(R.id.inputValue).text =
                FLIGHT_DATE_TO_STRING_CONVERTER.convert(date)
        } else {
            UiUtils.hide(requireView().dateInput.findViewById<TextView>(R.id.inputValue))
        }
    }

    /**
     * Sets the start date, the minimum date and the callback on the reused builder, then builds
     * and shows a new dialog each time. This stops a callback or limit from the previous opening
     * from carrying over.
     */
    internal fun openDatePicker(
        date: Date,
        minDate: Date,
        onDateSelected: (Date) -> Unit
    ) {
        datePickerDialogBuilder.apply {
            initDate = date
            this.onDateSelected = onDateSelected
            this.minDate = minDate
        }.build().show()
    }

    private fun displayToast(message: String) {
        // LENGTH_LONG is used for every message emitted by the view model's toast LiveData.
        Toast.makeText(context, message, Toast.LENGTH_LONG)
            .show()
    }
}
