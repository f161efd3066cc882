/*
 * Shows a list of flights ordered by departure date and lets the user select at most one of them.
 * setFlights replaces the data and clears the selection. onBindViewHolder passes each flight and
 * whether its position is the selected index to FlightItemHolder.bind, which fills the row's text
 * views and switches its background and the logo's checked state. Taps go through onItemClicked,
 * which updates selectedIndex, rebinds only the affected rows and reports the chosen flight, or
 * null when the selection is cleared, to flightItemClick.
 */
package com.briviza.travelcompanion.ui.addflight

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.converter.DateToStringConverter
import com.briviza.core.domain.entity.Flight
import com.briviza.core.inflate
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.support.AirlinePictoView
import com.briviza.travelcompanion.util.DateConversionHelper

class FlightsAdapter : RecyclerView.Adapter<FlightsAdapter.FlightItemHolder>() {

    companion object {

        private const val FLIGHT_ITEM_DATE_FORMAT = "dd MMM"
        private const val FLIGHT_ITEM_TIME_FORMAT = "HH:mm"

        /**
         * Each converter is created once and shared by every holder: the date one yields the day
         * and short month name, and the time one a 24-hour clock time.
         */
        private val FLIGHT_DATE_TO_STRING_CONVERTER = DateToStringConverter(FLIGHT_ITEM_DATE_FORMAT)
        private val FLIGHT_TIME_TO_STRING_CONVERTER = DateToStringConverter(FLIGHT_ITEM_TIME_FORMAT)
    }

    /**
     * Receives the selected flight after a tap, or null when the tapped row was already selected
     * and is now deselected; nothing is called while this is null.
     */
    var flightItemClick: ((Flight?) -> Unit)? = null

    /**
     * Position in flights of the single selected row, or null when no row is selected.
     */
    private var selectedIndex: Int? = null

    private var flights: MutableList<Flight> = ArrayList()

    fun setFlights(flights: List<Flight>) {
        // Positions from the old list would point at other flights, so the selection is dropped.
        selectedIndex = null
        // A fresh list is built, so the sorting below leaves the caller's list unchanged.
        this.flights = ArrayList()
        this.flights.addAll(flights)
        if (this.flights.size > 1) {
            // sortBy puts flights with a null departureDate before all dated ones; with fewer than
            // two flights there is nothing to order.
            this.flights.sortBy { it.departureDate }
        }
        // The whole list is redrawn because both the contents and their order may have changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FlightItemHolder(
        parent.inflate(R.layout.add_flight_item)
    )

    override fun getItemCount() = flights.size

    override fun onBindViewHolder(holder: FlightItemHolder, position: Int) {
        val flight = flights[position]
        val selectedIndex: Int? = this.selectedIndex
        // Only the row whose position equals selectedIndex is drawn as selected; while it is null,
        // every row is drawn unselected.
        holder.bind(flight, selectedIndex != null && position == selectedIndex)
        // The listener is replaced on every bind, so it reports the position this holder was last
        // bound at.
        holder.itemView.findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener { onItemClicked(position) }
    }

    private fun onItemClicked(position: Int) {
        val currentlySelectedIndex: Int? = this.selectedIndex
        // Example: with row 1 selected, tapping row 3 selects row 3, rebinds rows 3 and 1 and
        // reports flights[3]; tapping row 3 again takes the else branch, clears the selection and
        // reports null.
        if (currentlySelectedIndex == null || position != currentlySelectedIndex) {
            val previouslySelectedIndex = currentlySelectedIndex
            this.selectedIndex = position
            notifyItemChanged(position)
            // The old row must be rebound too, or it would keep its selected background.
            previouslySelectedIndex?.let { notifyItemChanged(previouslySelectedIndex) }
            // If position is past the end of flights, nothing is reported, although the selection
            // has already changed.
            flights.getOrNull(position)?.let { flightItemClick?.invoke(it) }
        } else {
            this.selectedIndex = null
            notifyItemChanged(position)
            flightItemClick?.invoke(null)
        }
    }

    inner class FlightItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(flight: Flight, isSelected: Boolean) {
            itemView.findViewById<AirlinePictoView>(R.id.airlineLogoView).airlines = listOf(flight.airline)
            itemView.findViewById<AirlinePictoView>(R.id.airlineLogoView).isChecked = isSelected
            if (isSelected) {
                itemView.setBackgroundResource(R.drawable.flight_item_background_selected)
            } else {
                itemView.setBackgroundResource(R.drawable.flight_item_background)
            }
            // A null date sets empty text, so a recycled row does not keep the previous flight's
            // value.
            itemView.findViewById<TextView>(R.id.departureDate).text = flight.departureDate?.let { FLIGHT_DATE_TO_STRING_CONVERTER.convert(it) } ?: ""
            // This view gets the departure time in HH:mm, taken from the same departureDate.
            itemView.findViewById<TextView>(R.id.departureAirportCode).text = flight.departureDate?.let { FLIGHT_TIME_TO_STRING_CONVERTER.convert(it) } ?: ""
            itemView.findViewById<TextView>(R.id.departureCityName).text = flight.origin.code
            itemView.findViewById<TextView>(R.id.stopsInfo).text = DateConversionHelper.getConvertedFlightTimeForLegCell(
                    flight.flightTime,
                    itemView.context
            )
            // Produces the airline name, then the airline code and flight number, for example
            // "Name, XY 123".
            itemView.findViewById<TextView>(R.id.flightInfo).text = "${flight.airline.name}, ${flight.airline.code} ${flight.flightNumber}"
            itemView.findViewById<TextView>(R.id.arrivalDate).text = flight.arrivalDate?.let { FLIGHT_DATE_TO_STRING_CONVERTER.convert(it) } ?: ""
            itemView.findViewById<TextView>(R.id.arrivalAirportCode).text = flight.arrivalDate?.let { FLIGHT_TIME_TO_STRING_CONVERTER.convert(it) } ?: ""
            itemView.findViewById<TextView>(R.id.arrivalCityName).text = flight.destination.code
        }
    }
}
