/*
 * Shows the flights of one route leg as a RecyclerView list with a layover row between each pair
 * of flights. The item count and getItem turn the flight list into adapter rows: even rows show a
 * flight and odd rows show the layover after the flight before them. getItemViewType picks the row
 * kind from the position, and onCreateViewHolder builds the matching holder. Both holders bind a
 * flight item.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briviza.core.converter.DateToStringConverter
import com.briviza.core.inflate
import com.briviza.core.ui.adapter.BindableRecyclerAdapter
import com.briviza.core.ui.adapter.BindableViewHolder
import com.briviza.core.utils.UiUtils.hide
import com.briviza.core.utils.UiUtils.show
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.support.AirlinePictoView
import com.briviza.travelcompanion.ui.support.DurationToHoursMinutesStringConverter

class LegFlightInfoAdapter : BindableRecyclerAdapter<RouteLegInfo.FlightInfo, LegFlightInfoAdapter.FlightInfoViewHolder>() {
    abstract class FlightInfoViewHolder(itemView: View) : BindableViewHolder<RouteLegInfo.FlightInfo>(itemView)

    /**
     * This even/odd split has to match getItemCount and getItem, or a layover holder would be
     * bound where a flight row belongs.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position % 2 == 0) VIEW_TYPE_FLIGHT else VIEW_TYPE_LAYOVER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightInfoViewHolder {
        // Only the two view types from getItemViewType can arrive here, so the else branch throws
        // only if those constants change.
        return when (viewType) {
            VIEW_TYPE_FLIGHT -> FlightViewHolder(parent)
            VIEW_TYPE_LAYOVER -> LayoverViewHolder(parent)
            else -> throw IllegalArgumentException("It's impossible to create layout for ForwardTripAdapter viewType")
        }
    }

    // Flights are interleaved with layover cells: even positions are flights, odd positions are layovers.
    override fun getItemCount() = (super.getItemCount() * 2 - 1).coerceAtLeast(0)

    /**
     * Both a flight row and the layover row after it map to the same flight. With 3 flights there
     * are 5 rows. Rows 0, 2 and 4 map to flights 0, 1 and 2. Rows 1 and 3 map to flights 0 and 1,
     * whose delay is the wait before the next flight. The last flight's delay is never shown.
     */
    override fun getItem(position: Int) = super.getItem(position / 2)

    class FlightViewHolder(parent: ViewGroup) : FlightInfoViewHolder(parent.inflate(R.layout.trip_details_leg_flight_item)) {
        companion object {
            private const val DATE_TIME_FORMAT = "h:mm',' dd MMM"
            /**
             * Kept in the companion so one converter serves every flight holder instead of one per
             * bind.
             */
            private val DATE_TIME_TO_STRING_CONVERTER = DateToStringConverter(DATE_TIME_FORMAT)
        }

        override fun bind(flightInfo: RouteLegInfo.FlightInfo) {
            itemView.findViewById<TextView>(R.id.departureCityName).text = flightInfo.origin.cityName
            itemView.findViewById<TextView>(R.id.departureAirportCode).text = flightInfo.origin.code
            itemView.findViewById<TextView>(R.id.departureDate).text =
                    DATE_TIME_TO_STRING_CONVERTER.convert(flightInfo.departureTime)
            // The airline code and the flight number are joined with no separator.
            itemView.findViewById<TextView>(R.id.flightInfo).text = flightInfo.airline.code + flightInfo.number
            itemView.findViewById<TextView>(R.id.airline).text = flightInfo.airline.name
            itemView.findViewById<TextView>(R.id.arrivalCityName).text = flightInfo.destination.cityName
            itemView.findViewById<TextView>(R.id.arrivalAirportCode).text = flightInfo.destination.code
            itemView.findViewById<TextView>(R.id.arrivalDate).text =
                    DATE_TIME_TO_STRING_CONVERTER.convert(flightInfo.arrivalTime)
            itemView.findViewById<AirlinePictoView>(R.id.airlineLogoView).airlines = listOf(flightInfo.airline)
        }
    }

    class LayoverViewHolder(parent: ViewGroup) : FlightInfoViewHolder(parent.inflate(R.layout.trip_details_leg_layover_cell)) {
        private val layoverDurationStringConverter = DurationToHoursMinutesStringConverter(itemView.context)

        override fun bind(flightInfo: RouteLegInfo.FlightInfo) {
            // Holders are reused, so every bind sets visibility both ways. A null delay hides the
            // connection time, and otherwise it is shown with the formatted duration.
            flightInfo.nextFlightLayoverDelay?.let { layoverDelay ->
                itemView.findViewById<TextView>(R.id.connectionTime).show()
                itemView.findViewById<TextView>(R.id.connectionTime).text =
                        layoverDurationStringConverter.convert(layoverDelay)
            } ?: itemView.findViewById<TextView>(R.id.connectionTime).hide()
        }
    }

    companion object {
        private const val VIEW_TYPE_FLIGHT = 0
        private const val VIEW_TYPE_LAYOVER = 1
    }
}
