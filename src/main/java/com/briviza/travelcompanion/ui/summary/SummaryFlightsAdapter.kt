/*
 * Lists a trip's flights as a vertical timeline, with a flight row at each even position and a
 * layover row at each odd position between two flights. The whole list is replaced through
 * setFlights. Each row type is chosen from its position, and every position is mapped back to a
 * flight index by halving. Layover rows also get the following flight so they can show the
 * connection. The last flight gets a row with an add-connection button only while the trip has
 * fewer than the maximum number of flights.
 */
package com.briviza.travelcompanion.ui.summary

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briviza.core.domain.entity.Flight
import com.briviza.core.inflate
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.util.DateConversionHelper

import java.text.SimpleDateFormat
import java.util.Locale

class SummaryFlightsAdapter  : RecyclerView.Adapter<SummaryFlightsAdapter.ItemHolder>()  {

    companion object {
        private const val TYPE_FLIGHT = 0
        private const val TYPE_LAST_FLIGHT = 1
        private const val TYPE_LAYOVER_CELL = 2
        /**
         * Once a trip has this many flights, its last row uses the plain flight layout, so no
         * add-connecting-flight button is offered.
         */
        private const val MAX_FLIGHT_BY_TRIP = 5
        private const val SUMMARY_FLIGHT_ITEM_DATE_FORMAT = "dd MMM"
        private const val SUMMARY_FLIGHT_TIME_FORMAT = "HH:mm"
    }

    private var flights = ArrayList<Flight>()

    /**
     * Called only from last-flight rows; when null, taps on the add button do nothing.
     */
    var flightButtonClick:((Flight) -> Unit)? = null

    private var selectedIndex = -1

    fun setFlights(flights: List<Flight>) {
        selectedIndex = -1
        // Copies the items into the adapter's own list, so later changes to the caller's list are
        // not seen until the next call.
        this.flights = ArrayList<Flight>().also {
            it.addAll(flights)
        }
        notifyDataSetChanged()
    }

    // Flight cells sit at even positions, layover cells between them at odd positions
    override fun getItemViewType(position: Int): Int {
        // Example with 3 flights: there are 5 items, positions 0 to 3 are split by parity, and
        // position 4 falls to the else branch as the last flight.
        return when {
            position < (flights.size - 1) * 2 -> {
                when (position % 2) {
                    0 -> TYPE_FLIGHT
                    else -> TYPE_LAYOVER_CELL
                }
            }
            else -> {
                when {
                    // With 5 or more flights, the final row is bound as an ordinary flight row.
                    flights.size < MAX_FLIGHT_BY_TRIP -> TYPE_LAST_FLIGHT
                    else -> TYPE_FLIGHT
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // For the last flight, getOrNull gives a null next flight instead of running past the list
        // end.
        holder.bind(flights[indexInList(position)], flights.getOrNull(indexInList(position) + 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        TYPE_FLIGHT -> FlightItemHolder(parent.inflate(R.layout.summary_flight_item))
        TYPE_LAST_FLIGHT -> LastFlightItemHolder(parent.inflate(R.layout.summary_flight_item_last))
        TYPE_LAYOVER_CELL -> LayoverCellItemHolder(parent.inflate(R.layout.summary_flight_item_layover_cell))
        else -> LayoverCellItemHolder(parent.inflate(R.layout.summary_flight_item_layover_cell))
    }

    override fun getItemCount() = when {
        // A single flight has no layover, so its count is 1. For n flights the count is n plus n−1
        // layovers, for example 3 becomes 5. An empty list gives 0.
        flights.size < 2 -> flights.size
        else -> flights.size * 2 - 1
    }


    /**
     * A layover position resolves to the flight that comes before it, for example position 3
     * resolves to flight index 1.
     */
    fun getFlight(position: Int): Flight = flights[indexInList(position)]

    // Maps an adapter position to the index of the flight it belongs to
    private fun indexInList(position: Int): Int = position / 2

    abstract inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(flight: Flight, nextFlight: Flight?)
    }

    open inner class FlightItemHolder(
        itemView: View
    ) : ItemHolder(itemView) {

        /**
         * Each holder keeps its own formatters in the device's default locale, reused across
         * binds.
         */
        private val dateFormat = SimpleDateFormat(SUMMARY_FLIGHT_ITEM_DATE_FORMAT, Locale.getDefault())
        private val timeFormat = SimpleDateFormat(SUMMARY_FLIGHT_TIME_FORMAT, Locale.getDefault())

        override fun bind(flight: Flight, nextFlight: Flight?) {

            with(itemView.findViewById<View>(R.id.originAirport)) {
                findViewById<TextView>(R.id.airportCode).text = flight.origin.code
                findViewById<TextView>(R.id.airportName).text = flight.origin.airportName
                // A missing date leaves the text empty rather than showing stale or placeholder
                // text.
                findViewById<TextView>(R.id.time).text = flight.departureDate?.let { timeFormat.format(it) } ?: ""
                findViewById<TextView>(R.id.date).text = flight.departureDate?.let { dateFormat.format(it) } ?: ""
            }

            with(itemView.findViewById<TextView>(R.id.flightTime)) {
                text = DateConversionHelper.getConvertedTimeForSummaryCell(flight.flightTime, itemView.context)
            }

            with(itemView.findViewById<View>(R.id.destinationAirport)) {
                findViewById<TextView>(R.id.airportCode).text = flight.destination.code
                findViewById<TextView>(R.id.airportName).text = flight.destination.airportName
                findViewById<TextView>(R.id.time).text = flight.arrivalDate?.let { timeFormat.format(it) } ?: ""
                findViewById<TextView>(R.id.date).text = flight.arrivalDate?.let { dateFormat.format(it) } ?: ""
            }
        }
    }


    inner class LayoverCellItemHolder(
        itemView: View
    ) : ItemHolder(itemView) {

        override fun bind(flight: Flight, nextFlight: Flight?) {
            // A layover needs the following flight; without one, nothing is bound.
            nextFlight?: return
            itemView.findViewById<TextView>(R.id.connectionTime).text = 
                    DateConversionHelper.getConvertedConnectionTime(flight.arrivalDate, nextFlight.departureDate, itemView.context)
            // If the arrival airport matches the next departure airport, the row names that
            // airport as the layover. Otherwise it shows a generic connection label.
            itemView.findViewById<TextView>(R.id.connectionText).text = when(flight.destination.code) {
                nextFlight.origin.code -> itemView.context.getString(R.string.bookingRouteDetails_layouver_layoverIn, flight.destination.code)
                else -> itemView.context.getString(R.string.summary_connectionLabel)
            }
        }
    }

    inner class LastFlightItemHolder(
        itemView: View
    ) : FlightItemHolder(itemView) {
        override fun bind(flight: Flight, nextFlight: Flight?) {
            super.bind(flight, nextFlight)
            // The listener is set again on every bind, so it always passes the flight currently
            // shown in this row.
            itemView.findViewById<Button>(R.id.addConnectingFlightButton).setOnClickListener {
                flightButtonClick?.invoke(flight)
            }
        }
    }
}
