/*
 * Shows trips in a sectioned list, where String items act as section headers and UITrip items as
 * trip cards. Each card shows the first flight's origin and departure date, the last flight's
 * destination and city, and a total duration that adds flight times and layovers. Its background
 * image is chosen from the destination code, with a URL built from the trip id as the fallback.
 * The trip's loading, error or ready flag decides the card's look and which click callback, if
 * any, fires. The two callback properties are read only when a click happens, so they can be
 * assigned after cards are bound.
 */
package com.briviza.travelcompanion.ui.trips

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.briviza.core.glide.GlideUtils
import com.briviza.core.inflate
import com.briviza.core.ui.adapter.section.SectionViewHolder
import com.briviza.core.ui.adapter.section.SectionedRecyclerAdapter
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.support.FallbackAirportImageUrlBuilder
import com.briviza.travelcompanion.ui.support.IataCodeToImageUrlConverter
import com.briviza.travelcompanion.ui.views.TripView
import com.briviza.travelcompanion.util.DateConversionHelper
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

class TripsAdapter : SectionedRecyclerAdapter<String, UITrip>() {
    companion object {
        /**
         * Month abbreviation and day, rendered in the device's default locale when each card is
         * bound.
         */
        private const val TRIP_ITEM_DATE_FORMAT = "MMM dd"
        /**
         * Shared by every holder in the class, so the converter and the fallback builder are
         * created once rather than per bind.
         */
        private val IATA_CODE_TO_IMAGE_URL_CONVERTER = IataCodeToImageUrlConverter()
        private val FALLBACK_IMAGE_URL_BUILDER = FallbackAirportImageUrlBuilder()
    }

    /**
     * Receives the trip when a card in the ready state is clicked; while this is null, such clicks
     * do nothing.
     */
    var openTimelineHandler: ((UITrip) -> Unit)? = null
    /**
     * Receives the trip when a card in the error state is clicked; while this is null, such clicks
     * do nothing.
     */
    var onErrorTimelineClick: ((UITrip) -> Unit)? = null

    /**
     * Any String counts as a header; every other item is bound by ItemViewHolder.
     */
    override fun isHeader(item: Any) = item is String

    override fun createHeaderViewHolder(parent: ViewGroup) = HeaderViewHolder(parent.inflate(R.layout.trip_item_header_view))

    override fun createItemViewHolder(parent: ViewGroup) =
        ItemViewHolder(parent.inflate(R.layout.trip_item_view))

    /**
     * Returns the trip at an adapter position, and throws IllegalArgumentException if that
     * position holds a header instead.
     */
    fun getTrip(position: Int): UITrip {
        val item = getItem(position)
        return if (item is UITrip) item else throw IllegalArgumentException("It's impossible to cast to Trip")
    }

    inner class HeaderViewHolder(itemView: View) : SectionViewHolder<String>(itemView) {

        /**
         * A blank title hides the text view instead of showing an empty row. Both branches set
         * visibility, so a holder bound again never keeps the visibility left by an earlier item.
         */
        override fun bind(item: String) = if (item.isBlank()) {
            itemView.findViewById<TextView>(R.id.headerTitleTextView).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.headerTitleTextView).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.headerTitleTextView).text = item
        }
    }

    inner class ItemViewHolder(itemView: View) : SectionViewHolder<UITrip>(itemView) {
        override fun bind(item: UITrip) {
            val dateFormat = SimpleDateFormat(TRIP_ITEM_DATE_FORMAT, Locale.getDefault())

            itemView.findViewById<TripView>(R.id.tripView).apply {
                // Origin comes from the first flight and destination from the last, so a multi-leg
                // trip reads end to end; an empty flight list leaves both labels blank.
                findViewById<TextView>(R.id.text_view_origin_airport).text = item.flights.firstOrNull()?.origin?.code ?: ""
                findViewById<TextView>(R.id.text_view_destination_airport).text = item.flights.lastOrNull()?.destination?.code ?: ""

                // The total from getDuration is in minutes, and DateConversionHelper turns it into
                // the cell's text.
                findViewById<TextView>(R.id.text_view_duration).text = DateConversionHelper
                    .getDurationForTripCell(getDuration(item), itemView.context)

                findViewById<TextView>(R.id.text_view_destination).text = item.flights.lastOrNull()?.destination?.cityName ?: ""
                findViewById<TextView>(R.id.text_view_date).text = item.flights.firstOrNull()?.departureDate?.let { dateFormat.format(it) } ?: ""

                // Runs on every bind, so a recycled card never keeps the state or click handler of
                // the trip it showed before.
                dealWithState(item, itemView)

                // Display an Image
                val iataCode = item.flights.lastOrNull()?.destination?.code ?: ""
                // The destination code selects the primary image URL, and the trip id builds the
                // alternative URL passed for fallback; an empty code is still passed to the
                // converter.
                GlideUtils.loadWithFallback(
                    itemView.findViewById<ImageFilterView>(R.id.image_background),
                    IATA_CODE_TO_IMAGE_URL_CONVERTER.convert(iataCode),
                    FALLBACK_IMAGE_URL_BUILDER.build(item.tripId)
                )
            }
        }

        /**
         * Adds each flight's flightTime to the gap between that flight's arrival and the next
         * flight's departure. The gaps are counted in minutes, so flightTime is summed in the same
         * unit; for example, flights of 120 and 90 with a 45-minute layover give 255.
         */
        private fun getDuration(trip: UITrip): Int {
            var duration = 0

            if (trip.flights.isEmpty()) {
                return duration
            }

            trip.flights.forEachIndexed { index, uiFlight ->
                duration += uiFlight.flightTime
                // The last flight has no following departure, so nothing is added after it.
                if (index < trip.flights.size - 1) {
                    // Add the layover time until the next flight departs
                    val arrivalDate = uiFlight.arrivalDate
                    val departureDate = trip.flights[index + 1].departureDate
                    // If either date is missing, that layover is skipped; a departure earlier than
                    // the arrival would subtract minutes.
                    if (arrivalDate != null && departureDate != null) {
                        val millisec = departureDate.time - arrivalDate.time
                        // toMinutes truncates, so a gap of 59,999 ms adds 0.
                        duration += TimeUnit.MILLISECONDS.toMinutes(millisec).toInt()
                    }
                }
            }
            return duration

        }
    }

    /**
     * Loading is checked before error, and error before ready. While loading, the click handler is
     * cleared so that taps do nothing.
     */
    private fun dealWithState(item: UITrip, itemView: View) {
        if (item.isLoadingTimeline) {
            itemView.findViewById<TripView>(R.id.tripView).setLoadingState()
            itemView.findViewById<TripView>(R.id.tripView).onClick = null
        } else if (item.isInError) {
            itemView.findViewById<TripView>(R.id.tripView).setErrorState()
            itemView.findViewById<TripView>(R.id.tripView).onClick = {
                onErrorTimelineClick?.invoke(item)
            }
        } else {
            itemView.findViewById<TripView>(R.id.tripView).setReadyState()
            itemView.findViewById<TripView>(R.id.tripView).onClick = {
                openTimelineHandler?.invoke(item)
            }
        }
    }
}
