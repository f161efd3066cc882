/*
 * Shows one chosen trip's forward leg and optional return leg, each as a header summary above a
 * list of its flights, and lets the user go on to a confirmation screen. On each view creation the
 * navigation argument bundle goes to the view model. Then each RecyclerView gets its adapter, and
 * the fragment observes the two leg streams, so every emission rebinds that leg's header and
 * replaces the adapter's items. The confirm button hands the view model a reference to
 * navigateToConfirmScreen, which the view model calls with the bundle for the next screen.
 * Formatting uses shared static converters in the companion plus two converters that need a
 * context and are created lazily.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import com.briviza.core.Converter
import com.briviza.core.converter.DateToStringConverter
import com.briviza.core.utils.UiUtils.hide
import com.briviza.core.utils.UiUtils.show
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.confirm.TravelConfirmArgumentBundle
import com.briviza.travelcompanion.ui.support.DurationToHoursMinutesStringConverter
import com.briviza.travelcompanion.ui.support.converter.AirportNameCodeToStringConverter
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils

import org.koin.androidx.viewmodel.ext.android.viewModel

class TravelDetailsFragment : Fragment() {

    /**
     * Read lazily from the fragment's arguments through fromBundle, so a missing or null "bundle"
     * entry throws on first access.
     */
    private val args by navArgs<TravelDetailsFragmentArgs>()
    private val viewModel by viewModel<TravelDetailsViewModel>()

    /**
     * Lazy because requireContext only works while the fragment is attached; the first use is in
     * bindLegHeader, after the view exists.
     */
    private val legDurationStringConverter by lazy { DurationToHoursMinutesStringConverter(requireContext()) }
    private val flightsInfoToStopsStringConverter by lazy {
        FlightsInfoToStopsStringConverter(
            requireContext()
        )
    }

    /**
     * These adapters live as long as the fragment, not just one view, which is why onDestroyView
     * detaches them from their RecyclerViews.
     */
    private val forwardFlightsAdapter = LegFlightInfoAdapter()
    private val returnFlightsAdapter = LegFlightInfoAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LAYOUT, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including when the view is rebuilt after returning from the
        // back stack.
        viewModel.onArgsFetched(args.bundle)
        requireView().findViewById<RecyclerView>(R.id.forwardTripRecyclerView).adapter =
            forwardFlightsAdapter
        // Tied to viewLifecycleOwner so updates stop when the view is destroyed and a rebuilt view
        // does not collect duplicate observers.
        viewModel.forwardRouteLegInfo.observe(viewLifecycleOwner) {
            bindForwardLeg(it)
        }
        requireView().findViewById<RecyclerView>(R.id.returnTripRecyclerView).adapter =
            returnFlightsAdapter
        viewModel.returnRouteLegInfo.observe(viewLifecycleOwner) {
            bindReturnLeg(it)
        }
        requireView().findViewById<Button>(R.id.chooseButton).setOnClickListener {
            // The view model receives the navigation callback and decides when to call it and with
            // which bundle.
            viewModel.onConfirmClicked(::navigateToConfirmScreen)
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRAVEL_TRIP_DETAILS)
    }

    override fun onDestroyView() {
        // Clearing the adapters drops the RecyclerViews' references to them, so the longer-lived
        // adapters do not keep the destroyed views reachable; this runs before super while
        // requireView still returns the view.
        requireView().findViewById<RecyclerView>(R.id.forwardTripRecyclerView).adapter = null
        requireView().findViewById<RecyclerView>(R.id.returnTripRecyclerView).adapter = null
        super.onDestroyView()
    }

    private fun bindForwardLeg(legInfo: RouteLegInfo) {
        bindLegHeader(requireView().findViewById(R.id.forwardFullTrip), legInfo)
        forwardFlightsAdapter.setItems(legInfo.flights)
    }

    /**
     * A null leg hides the return section and empties its list, so flights from an earlier
     * emission do not linger.
     */
    private fun bindReturnLeg(legInfo: RouteLegInfo?) {
        if (legInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.returnTripLayout).show()
            bindLegHeader(requireView().findViewById(R.id.returnFullTrip), legInfo)
            returnFlightsAdapter.setItems(legInfo.flights)
        } else {
            requireView().findViewById<LinearLayout>(R.id.returnTripLayout).hide()
            returnFlightsAdapter.setItems(emptyList())
        }
    }

    /**
     * The departure airport is the first flight's origin and the arrival airport is the last
     * flight's destination, so flights must not be empty, since first() and last() throw on an
     * empty list. Each timestamp fills both a time field and a date field.
     */
    private fun bindLegHeader(headerView: View, legInfo: RouteLegInfo) {
        headerView.findViewById<TextView>(R.id.departureTime).text =
            TIME_TO_STRING_CONVERTER.convert(legInfo.departureTime)
        headerView.findViewById<TextView>(R.id.departureDate).text =
            DATE_TO_STRING_CONVERTER.convert(legInfo.departureTime)
        headerView.findViewById<TextView>(R.id.departureAirport).text =
            AIRPORT_NAME_CODE_TO_STRING_CONVERTER.convert(legInfo.flights.first().origin)
        headerView.findViewById<TextView>(R.id.flightDuration).text =
            legDurationStringConverter.convert(legInfo.duration)

        headerView
            .findViewById<ImageView>(R.id.stopsIcon).setImageResource(FLIGHTS_INFO_TO_STOPS_IMAGE_RES_CONVERTER.convert(legInfo.flights))
        headerView
            .findViewById<TextView>(R.id.stopsTextView).text =
            flightsInfoToStopsStringConverter.convert(legInfo.flights)

        headerView.findViewById<TextView>(R.id.arrivalTime).text =
            TIME_TO_STRING_CONVERTER.convert(legInfo.arrivalTime)
        headerView.findViewById<TextView>(R.id.arrivalDate).text =
            DATE_TO_STRING_CONVERTER.convert(legInfo.arrivalTime)
        headerView.findViewById<TextView>(R.id.arrivalAirport).text =
            AIRPORT_NAME_CODE_TO_STRING_CONVERTER.convert(legInfo.flights.last().destination)
    }

    internal fun navigateToConfirmScreen(bundle: TravelConfirmArgumentBundle) {
        NavHostFragment.findNavController(this).navigate(
            TravelDetailsFragmentDirections.actionTravelDetailsToTravelConfirm(
                bundle
            )
        )
    }

    /**
     * Stops are the flight count minus one, clamped at zero. For example, one flight gives 0 stops
     * and the aircraft icon, three flights give 2 stops and the stops icon, and an empty list also
     * clamps to 0 and shows the aircraft icon.
     */
    class FlightsInfoToStopsImageResConverter : Converter<List<RouteLegInfo.FlightInfo>, Int> {

        override fun convert(flights: List<RouteLegInfo.FlightInfo>): Int {
            return if ((flights.size - 1).coerceAtLeast(0) == 0) R.mipmap.ic_search_travel_aircraft else R.mipmap.ic_travel_travel_stops
        }
    }

    companion object {
        @LayoutRes
        private val LAYOUT = R.layout.fragment_travel_details
        private const val DATE_FORMAT = "dd MMM"
        private const val TIME_FORMAT = "h:mm"
        /**
         * Held in the companion, so these converters are shared by every instance of the fragment.
         */
        private val DATE_TO_STRING_CONVERTER = DateToStringConverter(DATE_FORMAT)
        private val TIME_TO_STRING_CONVERTER = DateToStringConverter(TIME_FORMAT)
        private val AIRPORT_NAME_CODE_TO_STRING_CONVERTER = AirportNameCodeToStringConverter()
        private val FLIGHTS_INFO_TO_STOPS_IMAGE_RES_CONVERTER =
            FlightsInfoToStopsImageResConverter()
    }
}
