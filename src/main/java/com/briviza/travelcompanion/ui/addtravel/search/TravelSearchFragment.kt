/*
 * Screen for choosing passenger counts and a cabin class for a trip between two airports, then
 * starting a route search. onViewCreated builds four cabin-class rows and wires three passenger
 * counters. It passes the navigation bundle to the view model and observes its LiveData for
 * airports, counts, cabin class and load progress. User input goes one way into the view model
 * through counter callbacks, row clicks and the done button, and the view model's LiveData comes
 * back to redraw the views. A load error shows a toast and finishes the host activity.
 */
package com.briviza.travelcompanion.ui.addtravel.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.briviza.core.Converter
import com.briviza.core.domain.entity.Airport
import com.briviza.core.glide.GlideUtils
import com.briviza.core.rx.Resource
import com.briviza.core.ui.ProgressView
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.ui.addtravel.searchloading.RoutesSearchArgumentBundle
import com.briviza.travelcompanion.ui.support.FallbackAirportImageUrlBuilder
import com.briviza.travelcompanion.ui.support.IataCodeToImageUrlConverter
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Most view references here are created in onViewCreated, so the lateinit row fields and any
 * requireView() call must not run before that callback or after the view is destroyed.
 */
class TravelSearchFragment : Fragment() {

    /**
     * Turns a CabinClass into the label shown in the class section header; the when is an
     * expression over the enum, so adding a CabinClass value will not compile until it gets a
     * branch here.
     */
    private class CabinClassToStringConverter(private val context: Context) :
        Converter<CabinClass, String> {

        override fun convert(cabinClass: CabinClass): String {
            val stringRes = when (cabinClass) {
                CabinClass.ECONOMY ->
                    R.string.bookingDetailsPicker_seatsConfiguration_travelClass_economy
                CabinClass.PREMIUM ->
                    R.string.bookingDetailsPicker_seatsConfiguration_travelClass_premiumEconomy
                CabinClass.BUSINESS ->
                    R.string.bookingDetailsPicker_seatsConfiguration_travelClass_business
                CabinClass.FIRST ->
                    R.string.bookingDetailsPicker_seatsConfiguration_travelClass_first
            }

            // Resolves the string against the context captured at construction; the fragment
            // builds this lazily from requireContext(), so that context is the one present on
            // first use.
            return context.getString(stringRes)
        }
    }

    companion object {

        /**
         * Inflated in onCreateView without attaching to the container; the fragment framework adds
         * the view itself.
         */
        private val LAYOUT = R.layout.fragment_travel_search

        private val PREMIUM_AVAILABLE_CODES = listOf("AF", "LH", "BA", "QF", "SQ")

        /**
         * Each header tap adds this to an arrow's rotation, so an arrow goes 0, 180, 360 and so
         * on, looking flipped on every odd tap and upright on every even one.
         */
        private const val ARROW_ROTATION_ANGLE = 180f

        /**
         * Day of month plus abbreviated month name in the device locale, for example "05 Mar" in
         * an English locale.
         */
        private const val DATE_FORMAT_PATTERN = "dd MMM"

        /**
         * Kept in the companion, so all instances of this fragment share one converter and one
         * fallback builder, used in bindOriginDestination to pick the destination image.
         */
        private val IATA_CODE_TO_IMAGE_URL_CONVERTER = IataCodeToImageUrlConverter()

        private val FALLBACK_IMAGE_URL_BUILDER = FallbackAirportImageUrlBuilder()

        /**
         * These six bounds are passed in pairs to each counter's setMinMax in fillDefaultData;
         * adults start at 1, while children and infants may be 0.
         */
        private const val ADULTS_COUNTER_MIN = 1

        private const val ADULTS_COUNTER_MAX = 9

        private const val CHILDREN_COUNTER_MIN = 0

        private const val CHILDREN_COUNTER_MAX = 4

        private const val INFANTS_COUNTER_MIN = 0

        private const val INFANTS_COUNTER_MAX = 4
    }

    /**
     * The four row fields are assigned in onViewCreated and also collected in flightClassList for
     * the cabin-class observer.
     */
    private lateinit var economyFlightLayout: FlightClassLayout

    private lateinit var premiumFlightLayout: FlightClassLayout

    private lateinit var businessFlightLayout: FlightClassLayout

    private lateinit var firstFlightLayout: FlightClassLayout

    /**
     * Inner, so each row can reach the fragment's viewModel and resources; it groups the label,
     * dotted line and check image of one cabin class.
     */
    inner class FlightClassLayout(
        val textView: TextView,
        val doteLine: ImageView,
        val button: ImageView,
        val cabinClass: CabinClass
    ) {

        /**
         * All three views send the same selection to the view model; the check icon is not changed
         * here but through the cabinClass observer, which calls state on every row.
         */
        init {
            textView.setOnClickListener { viewModel.onCabinClassChanged(cabinClass) }
            doteLine.setOnClickListener { viewModel.onCabinClassChanged(cabinClass) }
            button.setOnClickListener { viewModel.onCabinClassChanged(cabinClass) }
        }

        /**
         * Hides all three views of the row through UiUtils' extension functions, so the row
         * disappears as a unit.
         */
        fun hide() {
            with(UiUtils) {
                textView.hide()
                doteLine.hide()
                button.hide()
            }
        }

        /**
         * Swaps the check image using the outer fragment's resources, with no theme passed for the
         * drawable.
         */
        fun state(isChecked: Boolean) {
            button.setImageDrawable(
                if (isChecked) ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_checked,
                    null
                )
                else (ResourcesCompat.getDrawable(resources, R.drawable.ic_unchecked, null))
            )
        }
    }

    /**
     * Filled in onViewCreated in the order economy, premium, business, first, with one row per
     * CabinClass value, so the cabinClass observer finds exactly one match.
     */
    private val flightClassList = mutableListOf<FlightClassLayout>()

    /**
     * Lazy because requireContext() throws before the fragment is attached; first use happens in
     * the cabinClass observer, after the view exists.
     */
    private val cabinClassToStringConverter by lazy { CabinClassToStringConverter(requireContext()) }

    /**
     * Navigation arguments; only the bundle is used, forwarded to onArgsBundleFetched.
     */
    private val args: TravelSearchFragmentArgs by navArgs()

    private val dateFormatter = SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.getDefault())

    /**
     * Obtained through Koin's viewModel delegate and internal, so other code in the module can
     * reach it.
     */
    internal val viewModel: TravelSearchViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(LAYOUT, container, false)

    /**
     * Order matters: rows and listeners are created before the observers, because observers call
     * into rows and write counts into counters that already carry callbacks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        economyFlightLayout =
            FlightClassLayout(
                requireView().findViewById<TextView>(R.id.searchFlightsClassEconomyText),
                requireView().findViewById<ImageView>(R.id.searchFlightsClassEconomyDoteLine),
                requireView().findViewById<ImageView>(R.id.searchFlightsClassEconomyButton),
                CabinClass.ECONOMY
            )
        premiumFlightLayout =
            FlightClassLayout(
                requireView().findViewById<TextView>(R.id.searchFlightsClassPremiumText),
                requireView().findViewById<ImageView>(R.id.searchFlightsClassPremiumDoteLine),
                requireView().findViewById<ImageView>(R.id.searchFlightsClassPremiumButton),
                CabinClass.PREMIUM
            )
        businessFlightLayout =
            FlightClassLayout(
                requireView().findViewById<TextView>(R.id.searchFlightsClassBusinessText),
                requireView().findViewById<ImageView>(R.id.searchFlightsClassBusinessDoteLine),
                requireView().findViewById<ImageView>(R.id.searchFlightsClassBusinessButton),
                CabinClass.BUSINESS
            )
        firstFlightLayout = FlightClassLayout(
            requireView().findViewById<TextView>(R.id.searchFlightsClassFirstText),
            requireView().findViewById<ImageView>(R.id.searchFlightsClassFirstDoteLine),
            requireView().findViewById<ImageView>(R.id.searchFlightsClassFirstButton),
            CabinClass.FIRST
        )

        // Cleared first because onViewCreated runs again when the view is recreated, and rows from
        // the old view must not stay in the list.
        flightClassList.clear()
        flightClassList.add(economyFlightLayout)
        flightClassList.add(premiumFlightLayout)
        flightClassList.add(businessFlightLayout)
        flightClassList.add(firstFlightLayout)

        // setListeners installs the counters' countChanged callbacks before
        // observePassengerOptions starts writing counts back into those counters.
        setListeners()
        fillDefaultData()
        observePassengerOptions()

        // Both sections start collapsed on every view creation; the header listeners keep arrow
        // rotation and expanded state in step starting from this state.
        val expandableLayoutSeats: net.cachapa.expandablelayout.ExpandableLayout =
            requireView().findViewById(R.id.expandableLayoutSeats)
        expandableLayoutSeats.setExpanded(false)
        val expandableLayoutFlightClass: net.cachapa.expandablelayout.ExpandableLayout =
            requireView().findViewById(R.id.expandableLayoutFlightClass)
        expandableLayoutFlightClass.setExpanded(false)

        val travelImageView = requireView().findViewById<ImageView>(R.id.travelImageView)
        // Clips the image to the outline of its background, so a rounded background also rounds
        // the loaded picture.
        travelImageView.clipToOutline = true

        // LiveData hands its latest value to an observer when it subscribes, so airports set
        // during this call still reach the observers registered below.
        viewModel.onArgsBundleFetched(args.bundle)

        // The calendar is read at click time, so the search uses whatever dates and one-way flag
        // are shown when Done is tapped; navigateToSearchLoadingScreen is passed as the callback
        // that takes the search bundle.
        requireView().findViewById<AppCompatButton>(R.id.searchFlightsDoneButton).setOnClickListener {
            viewModel.onSearchClick(requireView().findViewById<SearchFlightsCalendarView>(R.id.searchFlightsCalendarView).startDate,
                requireView().findViewById<SearchFlightsCalendarView>(R.id.searchFlightsCalendarView).endDate,
                requireView().findViewById<SearchFlightsCalendarView>(R.id.searchFlightsCalendarView).isOneWay,
                ::navigateToSearchLoadingScreen)
        }

        // Expects a non-null origin airport, because the !! throws on null; it first runs the
        // class-row visibility step, then binds code and city.
        viewModel.airportFrom.observe(
            viewLifecycleOwner,
            { airport ->
                setPremiumAvailability(airport!!.code)
                bindOriginAirport(airport)
            }
        )

        viewModel.airportTo.observe(
            viewLifecycleOwner,
            { airport -> bindOriginDestination(airport!!) }
        )

        // Drives the spinner and done button through onDataLoadProgressObserved for the life of
        // this view.
        viewModel.dataLoadProgress.observe(
            viewLifecycleOwner,
            { dataLoadProgress -> onDataLoadProgressObserved(dataLoadProgress) }
        )
    }

    /**
     * Loading shows the spinner and hides Done; Success does the reverse; Error hides both, so
     * Done is only visible after a successful load.
     */
    private fun onDataLoadProgressObserved(dataLoadProgress: Resource<Boolean>) {
        when (dataLoadProgress) {
            is Resource.Success -> {
                with(UiUtils) {
                    requireView().findViewById<ProgressView>(R.id.progressView).hide()
                    requireView().findViewById<AppCompatButton>(R.id.searchFlightsDoneButton)
                        .show()
                }
            }
            is Resource.Loading -> {
                with(UiUtils) {
                    requireView().findViewById<ProgressView>(R.id.progressView).show()
                    requireView().findViewById<AppCompatButton>(R.id.searchFlightsDoneButton).hide()
                }
            }
            is Resource.Error -> {
                with(UiUtils) {
                    requireView().findViewById<ProgressView>(R.id.progressView).hide()
                    requireView().findViewById<AppCompatButton>(R.id.searchFlightsDoneButton).hide()
                }
                // Uses the error's own message when it has one, otherwise the default message from
                // resources.
                Toast.makeText(
                    requireContext(),
                    dataLoadProgress.error.message ?: getString(R.string.error_default_message),
                    Toast.LENGTH_LONG
                ).show()
                // Ends the whole host activity rather than going back a step, so after a load
                // error the user leaves this flow.
                requireActivity().finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen from another one logs the screen
        // view again.
        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRAVEL_SEARCH)
    }

    /**
     * Only sets the counters' bounds; the counts themselves come from the view model through
     * observePassengerOptions.
     */
    private fun fillDefaultData() {
        requireView().findViewById<SearchFlightsCounterView>(R.id.adultsCounter).setMinMax(ADULTS_COUNTER_MIN, ADULTS_COUNTER_MAX)
        requireView().findViewById<SearchFlightsCounterView>(R.id.childrenCounter).setMinMax(
            CHILDREN_COUNTER_MIN, CHILDREN_COUNTER_MAX)
        requireView().findViewById<SearchFlightsCounterView>(R.id.infantsCounter).setMinMax(
            INFANTS_COUNTER_MIN, INFANTS_COUNTER_MAX)
    }

    /**
     * The three passenger observers differ only in which counter, count label and icon they pass
     * to dealWithTravellersIcons.
     */
    private fun observePassengerOptions() {
        viewModel.adultsCount.observe(
            viewLifecycleOwner,
            { adultsCount -> dealWithTravellersIcons(adultsCount, requireView().findViewById<SearchFlightsCounterView>(R.id.adultsCounter), requireView().findViewById<TextView>(R.id.searchFlightsAdultsCount), requireView().findViewById<ImageView>(R.id.search_flights_man_icon)) }
        )
        viewModel.childrenCount.observe(
            viewLifecycleOwner,
            { childrenCount -> dealWithTravellersIcons(childrenCount, requireView().findViewById<SearchFlightsCounterView>(R.id.childrenCounter), requireView().findViewById<TextView>(R.id.searchFlightsChildrenCount), requireView().findViewById<ImageView>(R.id.search_flights_child_icon)) }
        )
        viewModel.infantsCount.observe(
            viewLifecycleOwner,
            { infantsCount -> dealWithTravellersIcons(infantsCount, requireView().findViewById<SearchFlightsCounterView>(R.id.infantsCounter), requireView().findViewById<TextView>(R.id.searchFlightsInfantsCount), requireView().findViewById<ImageView>(R.id.search_flights_baby_icon)) }
        )
        // Sets every row's check icon, checked only for the row whose class equals the selected
        // one, then updates the header summary label.
        viewModel.cabinClass.observe(
            viewLifecycleOwner,
            { cabinClass ->
                flightClassList.forEach { flightClassLayout ->
                    flightClassLayout.state(flightClassLayout.cabinClass == cabinClass)
                }
                requireView().findViewById<TextView>(R.id.searchFlightsClassTextView).text = cabinClassToStringConverter.convert(cabinClass)
            }
        )
    }

    /**
     * Count 0 hides the label and icon and leaves the counter as it is; count 2 shows "2" with the
     * icon and sets the counter to 2 only if it holds another value.
     */
    private fun dealWithTravellersIcons(travellerCount: Int, travellerCounter: SearchFlightsCounterView, travellerCountView: TextView, travellerIconView: ImageView) {
        if (travellerCount == 0) {
            travellerCountView.visibility = View.GONE
            travellerIconView.visibility = View.GONE
        } else {
            travellerCountView.visibility = View.VISIBLE
            travellerIconView.visibility = View.VISIBLE
            // The counter's setter notifies the view model again, so an unchanged count is not written back.
            if (travellerCounter.count != travellerCount) travellerCounter.count = travellerCount
            travellerCountView.text = travellerCount.toString()
        }
    }

    private fun setPremiumAvailability(originAirportCode: String) {
        // First class is hidden regardless of the origin airport.
        firstFlightLayout.hide()
    }

    /**
     * Fills the origin code and city labels; called from the airportFrom observer after the
     * class-row step.
     */
    private fun bindOriginAirport(originAirport: Airport) {
        requireView().findViewById<TextView>(R.id.originAirportCode).text = originAirport.code
        requireView().findViewById<TextView>(R.id.originAirportCity).text = originAirport.cityName
    }

    /**
     * Shows the destination code in both the title and code labels, then loads an image for that
     * code, with the fallback builder's URL as the second argument.
     */
    private fun bindOriginDestination(destinationAirport: Airport) {
        requireView().findViewById<TextView>(R.id.destinationAirportTitle).text = destinationAirport.code
        requireView().findViewById<TextView>(R.id.destinationAirportCode).text = destinationAirport.code
        requireView().findViewById<TextView>(R.id.destinationAirportCity).text = destinationAirport.cityName
        with(GlideUtils) {
            requireView().findViewById<ImageView>(R.id.travelImageView).loadWithFallback(
                IATA_CODE_TO_IMAGE_URL_CONVERTER.convert(destinationAirport.code), FALLBACK_IMAGE_URL_BUILDER.build()
            )
        }
    }

    /**
     * Counter callbacks forward each change to the view model; the two headers work as an
     * accordion, where opening one section closes the other.
     */
    private fun setListeners() {
        requireView().findViewById<SearchFlightsCounterView>(R.id.adultsCounter).countChanged = { count ->
            viewModel.onAdultsCountChanged(count)
        }

        requireView().findViewById<SearchFlightsCounterView>(R.id.childrenCounter).countChanged = { count ->
            viewModel.onChildrenCountChanged(count)
        }

        requireView().findViewById<SearchFlightsCounterView>(R.id.infantsCounter).countChanged = { count ->
            viewModel.onInfantsCountChanged(count)
        }

        // Example: class section open and seats closed; tapping here turns the seats arrow 180
        // degrees and expands seats, then, since class is expanded, turns the class arrow 180
        // degrees and collapses class.
        requireView().findViewById<ConstraintLayout>(R.id.searchFlightsSeatHeaderLayout).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowSeats).rotation = requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowSeats).rotation + ARROW_ROTATION_ANGLE
            requireView().findViewById<net.cachapa.expandablelayout.ExpandableLayout>(R.id.expandableLayoutSeats).toggle()
            if (requireView().findViewById<net.cachapa.expandablelayout.ExpandableLayout>(R.id.expandableLayoutFlightClass).isExpanded) {
                requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowClass).rotation = requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowClass).rotation + ARROW_ROTATION_ANGLE
                requireView().findViewById<net.cachapa.expandablelayout.ExpandableLayout>(R.id.expandableLayoutFlightClass).toggle()
            }
        }

        // Mirror of the seats header: it toggles the class section and closes the seats section,
        // with its arrow, if that one is open.
        requireView().findViewById<ConstraintLayout>(R.id.searchFlightsClassHeaderLayout).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowClass).rotation = requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowClass).rotation + ARROW_ROTATION_ANGLE
            requireView().findViewById<net.cachapa.expandablelayout.ExpandableLayout>(R.id.expandableLayoutFlightClass).toggle()
            if (requireView().findViewById<net.cachapa.expandablelayout.ExpandableLayout>(R.id.expandableLayoutSeats).isExpanded) {
                requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowSeats).rotation = requireView().findViewById<ImageView>(R.id.searchFlightsSeatHeaderArrowSeats).rotation + ARROW_ROTATION_ANGLE
                requireView().findViewById<net.cachapa.expandablelayout.ExpandableLayout>(R.id.expandableLayoutSeats).toggle()
            }
        }
    }

    /**
     * Invoked through the callback passed to onSearchClick; navigates with the generated
     * direction, which carries the route search bundle to the loading screen.
     */
    internal fun navigateToSearchLoadingScreen(argBundle: RoutesSearchArgumentBundle) {
        val action =
            TravelSearchFragmentDirections.actionTravelSearchFragmentToSearchLoadingFragment(
                argBundle
            )
        findNavController().navigate(action)
    }
}
