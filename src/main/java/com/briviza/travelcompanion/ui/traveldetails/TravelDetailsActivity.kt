/*
 * Shows the travel conditions for one destination, built entirely from the navigation argument
 * bundle. onCreate inflates the layout, attaches four measure lists and wires the share button. It
 * then fills the header, hides the overview section, binds each measure group, and sets up the
 * bottom search button and alert. Each measure group has its own adapter, and its title and list
 * show only when that group has items. A link tap opens a viewer, sharing sends a plain-text
 * summary, and the flight search opens the add-travel screen and waits for its result.
 */
package com.briviza.travelcompanion.ui.traveldetails

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.navigation.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.glide.GlideUtils
import com.briviza.core.network.listoapi.entity.MeasuresOverview
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.EntryStatus
import com.briviza.travelcompanion.domain.entity.ShortAirportInfo
import com.briviza.travelcompanion.domain.entity.TravelDestination
import com.briviza.travelcompanion.domain.entity.TravelMeasureSet
import com.briviza.travelcompanion.ui.addtravel.AddTravelActivity
import com.briviza.travelcompanion.ui.addtravel.search.TravelSearchArgumentBundle
import com.briviza.travelcompanion.ui.addtravel.search.TravelSearchFragmentArgs
import com.briviza.travelcompanion.ui.support.EntryStatusTagView
import com.briviza.travelcompanion.ui.support.FallbackAirportImageUrlBuilder
import com.briviza.travelcompanion.ui.support.IataCodeToImageUrlConverter
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils

class TravelDetailsActivity : AppCompatActivity() {

	/**
	 * Arguments are read from the launching intent's extras on first access. Every section below
	 * draws on this one bundle: origin and destination airport info, the destination and the
	 * measures overview.
	 */
	private val args by navArgs<TravelDetailsActivityArgs>()

	/**
	 * There are four separate adapter instances, one per measure group, so each list holds only
	 * its own group's items. Each is created on first use, which happens in setupMeasureRecyclers.
	 */
	private val beforeDepartureAdapter by lazy {
		TravelMeasuresAdapter(context = this)
	}

	private val onArrivalAdapter by lazy {
		TravelMeasuresAdapter(context = this)
	}

	private val onTransitAdapter by lazy {
		TravelMeasuresAdapter(context = this)
	}

	private val onReturnAdapter by lazy {
		TravelMeasuresAdapter(context = this)
	}

	// Closes this screen when the search flow returns result code 331
	private val travelDetailsLauncher =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			if (result.resultCode == 331) {
				finish()
			}
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// setContentView must come first, since every later step finds its views with
		// findViewById.
		setContentView(LAYOUT)
		// The adapters are attached before bindMeasures fills them, and both methods use the same
		// lazy instances.
		setupMeasureRecyclers()
		setupShareButton()
		bindHeader(args.bundle.destinationAirportInfo, args.bundle.destination)
		displayTravelOverview(args.bundle.measuresOverview)
		bindMeasures(args.bundle.destination.measures)
		setupBottomView(args.bundle.destination.entryStatus)
	}

	override fun onResume() {
		super.onResume()
		// This is logged on every resume, not only on creation, so coming back from the search or
		// a link logs the screen again.
		FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRAVEL_DESTINATION_DETAILS)
	}

	private fun setupShareButton() {
		val shareButton: ImageButton = findViewById(R.id.shareButton)
		val params = shareButton.layoutParams as ConstraintLayout.LayoutParams
		// The insets listener adds the system top inset to the medium margin so the button sits
		// below the status area. For example, a 24 px inset with a 16 px margin gives a 40 px top
		// margin. It edits the same params object that is assigned to the button below.
		findViewById<ConstraintLayout>(R.id.rootView).setOnApplyWindowInsetsListener { v, insets ->
			val safeTop = insets.systemWindowInsetTop
			params.topMargin = safeTop + resources.getDimension(R.dimen.margin_medium).toInt()
			insets
		}
		shareButton.layoutParams = params
		shareButton.setOnClickListener {
			shareTravelDetails()
		}
	}

	private fun setupBottomView(entryStatus: EntryStatus) {
		findViewById<Button>(R.id.searchFlightButton).setOnClickListener {
			// The search bundle carries both airports and the destination, taken unchanged from
			// this screen's arguments.
			val bundle = TravelSearchArgumentBundle(args.bundle.originAirportInfo, args.bundle.destinationAirportInfo, args.bundle.destination)
			FirebaseAnalyticsUtils.logTravelSearchFlightClicked(args.bundle.originAirportInfo.code, args.bundle.destinationAirportInfo.code)
			navigateToTravelSearch(bundle)
		}
		// Only these three statuses show the info alert. For example, PARTIALLY_CLOSED shows it,
		// and any other status hides it with GONE so it takes no space.
		val statusesWithAlert = listOf(
			EntryStatus.COMPLETELY_CLOSED,
			EntryStatus.PARTIALLY_CLOSED,
			EntryStatus.UNKNOWN
		)
		findViewById<ConstraintLayout>(R.id.infoAlert).visibility = if (statusesWithAlert.contains(entryStatus)) View.VISIBLE else View.GONE
	}

	private fun setupMeasureRecyclers() {
		// Each list gets a fixed-size hint and has nested scrolling turned off, so it does not
		// take part in nested scrolling with its parent.
		findViewById<RecyclerView>(R.id.beforeDepartureRecyclerView).setHasFixedSize(true)
		findViewById<RecyclerView>(R.id.beforeDepartureRecyclerView).adapter = beforeDepartureAdapter
		findViewById<RecyclerView>(R.id.beforeDepartureRecyclerView).isNestedScrollingEnabled = false

		findViewById<RecyclerView>(R.id.onArrivalRecyclerView).setHasFixedSize(true)
		findViewById<RecyclerView>(R.id.onArrivalRecyclerView).adapter = onArrivalAdapter
		findViewById<RecyclerView>(R.id.onArrivalRecyclerView).isNestedScrollingEnabled = false

		findViewById<RecyclerView>(R.id.onTransitRecyclerView).setHasFixedSize(true)
		findViewById<RecyclerView>(R.id.onTransitRecyclerView).adapter = onTransitAdapter
		findViewById<RecyclerView>(R.id.onTransitRecyclerView).isNestedScrollingEnabled = false

		findViewById<RecyclerView>(R.id.onReturnRecyclerView).setHasFixedSize(true)
		findViewById<RecyclerView>(R.id.onReturnRecyclerView).adapter = onReturnAdapter
		findViewById<RecyclerView>(R.id.onReturnRecyclerView).isNestedScrollingEnabled = false
	}

	private fun bindHeader(destinationAirportInfo: ShortAirportInfo, destination: TravelDestination) {
		findViewById<EntryStatusTagView>(R.id.travelStatus).setStatus(destination.entryStatus)
		// The header image uses the URL built from the destination airport code, with the fallback
		// builder's URL given as the alternative.
		GlideUtils.loadWithFallback(
			findViewById<ImageView>(R.id.headerImageView),
			IATA_CODE_TO_IMAGE_URL_CONVERTER.convert(destinationAirportInfo.code),
			FALLBACK_IMAGE_URL_BUILDER.build()
		)
		findViewById<TextView>(R.id.travelCity).text = destinationAirportInfo.cityName
		// The subtitle is formatted from the resource with the destination country as its only
		// argument.
		findViewById<TextView>(R.id.travelDescription).text = getString(
			R.string.destinationDetails_destinationDetailsSubtitle,
			destination.countryName,
		)
	}

	private fun bindMeasures(measureSet: TravelMeasureSet) {
		// Each group follows the same steps: set title and list visibility by whether the group is
		// empty, hand the items to its adapter, and send link taps to openBrowser. An empty group
		// is hidden but is still given to its adapter.
		val beforeDepartureMeasures = measureSet.beforeDepartureMeasures
		changeBeforeDepartureMeasuresVisibility(beforeDepartureMeasures.isNotEmpty())
		beforeDepartureAdapter.setItems(beforeDepartureMeasures)
		beforeDepartureAdapter.onLinkClickAction = { openBrowser(url = it) }

		val onArrivalMeasures = measureSet.onArrivalMeasures
		changeOnArrivalMeasuresVisibility(onArrivalMeasures.isNotEmpty())
		onArrivalAdapter.setItems(onArrivalMeasures)
		onArrivalAdapter.onLinkClickAction = { openBrowser(url = it) }

		val onTransitMeasures = measureSet.onTransitMeasures
		changeOnTransitMeasuresVisibility(onTransitMeasures.isNotEmpty())
		onTransitAdapter.setItems(onTransitMeasures)
		onTransitAdapter.onLinkClickAction = { openBrowser(url = it) }

		val onReturnMeasures = measureSet.onReturnMeasures
		changeOnReturnMeasuresVisibility(onReturnMeasures.isNotEmpty())
		onReturnAdapter.setItems(onReturnMeasures)
		onReturnAdapter.onLinkClickAction = { openBrowser(url = it) }
	}

	private fun displayTravelOverview(measuresOverview: MeasuresOverview?) {
		// Hides the trip overview title and its group view on every call.
		findViewById<TextView>(R.id.tripOverviewTitle).visibility = View.GONE
		findViewById<View>(R.id.travelOverviewGroup).visibility = View.GONE
	}

	/**
	 * The title and list are shown or hidden together through UiUtils, so a heading never appears
	 * without its list. The three methods below do the same for their own groups.
	 */
	private fun changeBeforeDepartureMeasuresVisibility(isVisible: Boolean) {
		if (isVisible) {
			UiUtils.show(findViewById(R.id.beforeDepartureTitle))
			UiUtils.show(findViewById(R.id.beforeDepartureRecyclerView))
		} else {
			UiUtils.hide(findViewById(R.id.beforeDepartureTitle))
			UiUtils.hide(findViewById(R.id.beforeDepartureRecyclerView))
		}
	}

	private fun changeOnArrivalMeasuresVisibility(isVisible: Boolean) {
		if (isVisible) {
			UiUtils.show(findViewById(R.id.onArrivalTitle))
			UiUtils.show(findViewById(R.id.onArrivalRecyclerView))
		} else {
			UiUtils.hide(findViewById(R.id.onArrivalTitle))
			UiUtils.hide(findViewById(R.id.onArrivalRecyclerView))
		}
	}

	private fun changeOnTransitMeasuresVisibility(isVisible: Boolean) {
		if (isVisible) {
			UiUtils.show(findViewById(R.id.onTransitTitle))
			UiUtils.show(findViewById(R.id.onTransitRecyclerView))
		} else {
			UiUtils.hide(findViewById(R.id.onTransitTitle))
			UiUtils.hide(findViewById(R.id.onTransitRecyclerView))
		}
	}

	private fun changeOnReturnMeasuresVisibility(isVisible: Boolean) {
		if (isVisible) {
			UiUtils.show(findViewById(R.id.onReturnTitle))
			UiUtils.show(findViewById(R.id.onReturnRecyclerView))
		} else {
			UiUtils.hide(findViewById(R.id.onReturnTitle))
			UiUtils.hide(findViewById(R.id.onReturnRecyclerView))
		}
	}

	private fun navigateToTravelSearch(argBungle: TravelSearchArgumentBundle) {
		// Launching through travelDetailsLauncher rather than startActivity lets the returned
		// result code reach the callback that may finish this screen.
		val intent = Intent(this, AddTravelActivity::class.java)
		intent.putExtras(TravelSearchFragmentArgs(argBungle).toBundle())
		travelDetailsLauncher.launch(intent)
	}

	/**
	 * Called from each adapter's link callback with the tapped URL, which is handed to any app
	 * that can view it.
	 */
	private fun openBrowser(url: String) {
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
		try {
			startActivity(intent)
		} catch (e: ActivityNotFoundException) {
			// The tap is ignored when no app can open the link.
		}
	}

	private fun shareTravelDetails() {
		val sharingText = getSharingText()
		// The summary goes out as plain text through a chooser, so the user picks the receiving
		// app each time.
		val shareIntent = ShareCompat.IntentBuilder.from(this)
		shareIntent.setType("text/plain").setText(sharingText).startChooser()
	}

	private fun getSharingText(): String {
		// Passes eight format arguments: destination city and country, then origin city and
		// country, then the same four again in the same order.
		return getString(
			R.string.destinationDetails_shareTravelConditions,
			args.bundle.destination.cityName,
			args.bundle.destination.countryName,
			args.bundle.originAirportInfo.cityName,
			args.bundle.originAirportInfo.countryName,
			args.bundle.destination.cityName,
			args.bundle.destination.countryName,
			args.bundle.originAirportInfo.cityName,
			args.bundle.originAirportInfo.countryName
		)
	}

	companion object {
		/**
		 * Companion values are shared by every instance of this activity, so the converter and
		 * fallback builder are created only once.
		 */
		private val LAYOUT = R.layout.travel_details_activity
		private val IATA_CODE_TO_IMAGE_URL_CONVERTER = IataCodeToImageUrlConverter()
		private val FALLBACK_IMAGE_URL_BUILDER = FallbackAirportImageUrlBuilder()
	}
}
