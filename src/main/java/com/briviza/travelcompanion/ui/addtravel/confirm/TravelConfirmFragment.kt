/*
 * Shows a confirmation screen for a chosen flight route and passes the user's choices to
 * TravelConfirmViewModel. Once the view exists, the fragment hands its navigation bundle to the
 * view model. It then binds the view model's LiveData outputs (price, seat count, legs, progress,
 * dialog and toast triggers) to views. Button clicks go to the view model together with this
 * fragment's navigation functions as callbacks. Both ways of leaving the screen finish the host
 * activity with result 331; the Trips path also posts a tab-change event on the shared EventBus.
 */
package com.briviza.travelcompanion.ui.addtravel.confirm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import org.koin.androidx.viewmodel.ext.android.viewModel

import com.briviza.core.converter.DateToStringConverter
import com.briviza.core.domain.entity.Airport
import com.briviza.core.domain.entity.Trip
import com.briviza.core.rx.Resource
import com.briviza.core.ui.dialog.BinaryDialogBuilder
import com.briviza.core.utils.UiUtils.hide
import com.briviza.core.utils.UiUtils.show
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.ChangeMainTabEvent
import com.briviza.travelcompanion.domain.MainTab
import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.ui.addtravel.kiwipresentation.KiwiPresentationBundle
import com.briviza.travelcompanion.ui.support.AirlinePictoView
import com.briviza.travelcompanion.ui.support.CabinClassToLongStringConverter
import com.briviza.travelcompanion.ui.support.FlightsToInfoStringConverter
import com.briviza.travelcompanion.ui.support.LegToStopsInfoStringConverter
import com.briviza.travelcompanion.ui.support.PriceToSuperscriptSymbolSpannableConverter
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils

import kotlinx.android.synthetic.main.fragment_travel_confirm.*

import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent

class TravelConfirmFragment : Fragment() {

    /**
     * Converters are shared by every instance of the fragment. In standard date pattern syntax,
     * "dd MMM" yields a day and short month such as "05 Mar", and "HH:mm" a 24-hour time such as
     * "14:30".
     */
    companion object {
        private const val DATE_FORMAT = "dd MMM"
        private const val TIME_FORMAT = "HH:mm"
        private val LAYOUT = R.layout.fragment_travel_confirm

        private val DATE_TO_STRING_CONVERTER = DateToStringConverter(DATE_FORMAT)
        private val TIME_TO_STRING_CONVERTER = DateToStringConverter(TIME_FORMAT)
        private val PRICE_STRING_CONVERTER = PriceToSuperscriptSymbolSpannableConverter()
        private val FLIGHTS_TO_INFO_STRING_CONVERTER = FlightsToInfoStringConverter()
    }

    /**
     * Read lazily from the fragment arguments; the same bundle goes to the view model and supplies
     * the cabin class shown in bindLeg.
     */
    private val args: TravelConfirmFragmentArgs by navArgs()

    private val viewModel: TravelConfirmViewModel by viewModel()
    /**
     * Resolved from Koin on first use, in navigateToMyTrips.
     */
    private val eventBus: EventBus by KoinJavaComponent.inject(EventBus::class.java)

    /**
     * Lazy because requireContext throws until the fragment is attached; the first access happens
     * in bindLeg, after the view is created.
     */
    private val legToStopsInfoStringConverter: LegToStopsInfoStringConverter by lazy {
        LegToStopsInfoStringConverter(requireContext())
    }
    private val cabinClassToStringConverter: CabinClassToLongStringConverter by lazy {
        CabinClassToLongStringConverter(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LAYOUT, container, false).also {
        // Observes the fragment's lifecycle, not the view's; the lifecycle registry ignores an
        // observer that is already added, so re-creating the view does not register it twice.
        lifecycle.addObserver(viewModel)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called before the observers below; LiveData delivers the latest value when an observer
        // is added, so values set here still reach the views.
        viewModel.onArgsFetched(args.bundle)

        // Only the Error state has an effect here; other states are ignored.
        viewModel.bookingUrlResult.observe(viewLifecycleOwner) { bookingUrlSearchResult ->
            onBookingUrlSearchResult(bookingUrlSearchResult)
        }

        viewModel.totalPrice.observe(viewLifecycleOwner) { totalPrice ->
            priceTextView.text = PRICE_STRING_CONVERTER.convert(totalPrice)
        }
        viewModel.seatsCount.observe(viewLifecycleOwner, ::seatsCountObserved)
        viewModel.legs.observe(viewLifecycleOwner, ::routeLegsObserved)

        // Displays a toast
        viewModel.showToast.observe(viewLifecycleOwner, ::displayToast)
        // The emitted value is ignored; each emission opens a new dialog.
        viewModel.showAddToTripsDialog.observe(viewLifecycleOwner) { openAddToMyTripsDialog() }

        viewModel.createTripsProgress.observe(viewLifecycleOwner, ::createTripsProgressObserved)
        viewModel.isDiscoverTimelineVisible.observe(viewLifecycleOwner, ::isDiscoverTimelineVisibleObserved)

        bookTravelButton.setOnClickListener {
            // The view model receives the navigation function and supplies the booking URL to it.
            viewModel.onBookTravelClick(this::navigateToKiwiPresentation)
        }
        discoverTimelineButton.setOnClickListener {
            viewModel.onDiscoverTimelineClick(this::navigateToTimeline)
        }
        closeDiscoverTimeline.setOnClickListener {
            viewModel.onCloseDiscoverTimelineClick()
        }
    }

    override fun onResume() {
        super.onResume()

        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRAVEL_CONFIRM)
    }

    private fun onBookingUrlSearchResult(bookingUrlResult: Resource<String>) {
        when (bookingUrlResult) {
            is Resource.Error -> {
                val errorMessage = getString(R.string.error_default_message)
                displayToast(errorMessage)
            }
        }
    }

    // =======================
    // ViewModel observers
    // =======================

    private fun seatsCountObserved(seatsCount: Int) {
        // The count is passed to the format resource as a string, not as a number.
        seatsCountTextView.text =
            resources.getString(R.string.bookingRecap_seat, seatsCount.toString())
    }

    /**
     * With two or more legs, the first is shown as outbound and the last as return, and any middle
     * legs are not displayed. With one leg, the return view and divider are hidden. An empty list
     * makes first() throw.
     */
    private fun routeLegsObserved(legs: List<TravelRoute.Leg>) {
        if (legs.size > 1) {
            val departureLeg = legs.first()
            bindLeg(departureLegView, departureLeg)
            // The hint names the final destination of the outbound leg: for Paris–Rome–Paris it
            // names Rome.
            bindDiscoverTimelineButton(departureLeg.flights.last().destination)

            val returnLeg = legs.last()
            bindLeg(returnLegView, returnLeg)
            dividerLine.show()
            returnLegView.show()
        } else {
            val departureLeg = legs.first()
            bindLeg(departureLegView, departureLeg)
            bindDiscoverTimelineButton(departureLeg.flights.last().destination)

            dividerLine.hide()
            returnLegView.hide()
        }
    }

    /**
     * Departure values come from the first flight and arrival values from the last, so a leg with
     * connections shows end to end. For example, A→B 08:00–09:30 then B→C 11:00–13:15 shows 08:00
     * at A and 13:15 at C.
     */
    private fun bindLeg(container: View, leg: TravelRoute.Leg) {
        val departureTime = leg.flights.first().departureTime
        container.findViewById<TextView>(R.id.departureDate).text = DATE_TO_STRING_CONVERTER.convert(departureTime)
        container.findViewById<TextView>(R.id.departureTime).text = TIME_TO_STRING_CONVERTER.convert(departureTime)
        container.findViewById<TextView>(R.id.departureAirportCode).text = leg.flights.first().origin.code

        val arrivalTime = leg.flights.last().arrivalTime
        container.findViewById<TextView>(R.id.arrivalDate).text = DATE_TO_STRING_CONVERTER.convert(arrivalTime)
        container.findViewById<TextView>(R.id.arrivalTime).text = TIME_TO_STRING_CONVERTER.convert(arrivalTime)
        container.findViewById<TextView>(R.id.arrivalAirportCode).text = leg.flights.last().destination.code

        container.findViewById<TextView>(R.id.stopsInfo).text = legToStopsInfoStringConverter.convert(leg)
        container.findViewById<TextView>(R.id.flightInfo).text = FLIGHTS_TO_INFO_STRING_CONVERTER.convert(leg.flights)

        // Writes to a screen-level view, not the container, so it is set again for each leg with
        // the same value from args.
        seatClassTypeTextView.text = cabinClassToStringConverter.convert(args.bundle.cabinClass)

        // One airline per flight, in flight order and without removing repeats.
        container.findViewById<AirlinePictoView>(R.id.airlineLogoView).airlines = leg.flights.map { it.airline }
    }

    private fun bindDiscoverTimelineButton(destination: Airport) {
        val cityName = destination.cityName
        // Parsed as HTML so markup inside the string resources renders; the city name fills the
        // title's format argument.
        discoverTimelineHintTitle.text = HtmlCompat.fromHtml(
            getString(R.string.bookingRecap_discoverTitle, cityName), FROM_HTML_MODE_COMPACT
        )
        discoverTimelineHintSubtitle.text = HtmlCompat.fromHtml(
            getString(R.string.bookingRecap_discoverMessage),
            FROM_HTML_MODE_COMPACT
        )
    }

    // =======================
    // Navigate to other screens
    // =======================

    internal fun navigateToKiwiPresentation(bookingUrl: String) {
        val direction =
            TravelConfirmFragmentDirections.actionTravelConfirmFragmentToKiwiPresentationFragment(
                KiwiPresentationBundle(bookingUrl)
            )
        NavHostFragment.findNavController(this).navigate(direction)
    }

    private fun openAddToMyTripsDialog() {
        // The dialog shows the title and message joined by one space.
        val message = getString(R.string.bookingRecap_alertTitle) + " " +
            getString(R.string.bookingRecap_alertMessage)
        BinaryDialogBuilder(requireContext(), message)
            .setPositiveAction {
                // Only the positive action hands navigateToMyTrips to the view model; the negative
                // action just cancels the dialog.
                viewModel.onAddToMyTripsClick(this@TravelConfirmFragment::navigateToMyTrips)
            }
            .setNegativeAction { it.cancel() }
            .build()
            .show()
    }

    /**
     * Drives the progress view from the trip-creation state. On Error, the exception's message is
     * shown, or the default error text when the message is null.
     */
    private fun createTripsProgressObserved(result: Resource<Boolean>) {
        when (result) {
            is Resource.Loading -> progressView.show()
            is Resource.Success -> progressView.hide()
            is Resource.Error -> {
                progressView.hide()
                val errorMessage =
                    result.error.message ?: getString(R.string.error_default_message)
                displayToast(errorMessage)
            }
        }
    }

    private fun isDiscoverTimelineVisibleObserved(isDiscoverTimelineVisible: Boolean) {
        if (isDiscoverTimelineVisible) {
            discoverTimelineContainer.show()
        } else {
            discoverTimelineContainer.hide()
        }
    }

    internal fun navigateToMyTrips() {
        requireActivity().run {
            // navigateToTimeline finishes the activity with the same code, so the caller receives
            // 331 on either exit path.
            setResult(331)
            finish()
        }
        // Also publishes event to switch to Trips tab
        eventBus.post(ChangeMainTabEvent(MainTab.TRIPS))
    }

    internal fun navigateToTimeline(trip: Trip) {
        // The activity is asked to finish first, and navigation to the timeline is requested
        // afterwards.
        requireActivity().run {
            setResult(331)
            finish()
        }

        // Opens the timeline screen instead of My Trips
        val direction = TravelConfirmFragmentDirections.actionTravelConfirmFragmentToTimelineScreen(trip)
        // findNavController looks up from this fragment to its NavHostFragment; the trip travels
        // as the destination's argument.
        NavHostFragment.findNavController(this).navigate(direction)
    }

    // =======================
    // Miscellaneous
    // =======================

    private fun displayToast(message: String) {
        // Used for booking-URL errors, trip-creation errors and messages sent by the view model,
        // all shown for the long duration.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
