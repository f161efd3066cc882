/*
 * Adapter that renders flight search results as one-way or round-trip cards in a RecyclerView. The
 * adapter-wide isOneWay flag drives getItemViewType for every position, and onCreateViewHolder
 * turns that type into the matching holder and layout. Both holders share the base bindWayView to
 * fill one leg's dates, times, airport codes, flight info and airline pictos, then set the price
 * and optional cabin class. Holders are inner classes, so they read the adapter's cabinClass and
 * onItemClick at bind or click time.
 */
package com.briviza.travelcompanion.ui.addtravel.searchresults

import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briviza.core.converter.DateToStringConverter
import com.briviza.core.inflate
import com.briviza.core.ui.adapter.BindableRecyclerAdapter
import com.briviza.core.ui.adapter.BindableViewHolder
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.Price
import com.briviza.travelcompanion.domain.entity.TravelRoute
import com.briviza.travelcompanion.ui.support.AirlinePictoView
import com.briviza.travelcompanion.ui.support.CabinClassToLongStringConverter
import com.briviza.travelcompanion.ui.support.FlightsToInfoStringConverter
import com.briviza.travelcompanion.ui.support.LegToStopsInfoStringConverter
import com.briviza.travelcompanion.ui.support.PriceToSuperscriptSymbolSpannableConverter

class TravelSearchResultsAdapter: BindableRecyclerAdapter<TravelRoute, TravelSearchResultsAdapter.TravelViewHolder>() {

    companion object {
        private const val LOG_TAG = "TravelResultsAdapter"

        /**
         * View type codes; any other value makes onCreateViewHolder throw
         * IllegalArgumentException.
         */
        private const val ITEM_TYPE_ONE_WAY = 1
        private const val ITEM_TYPE_ROUND = 2
    }

    /**
     * One flag for the whole list, read on each getItemViewType call; false selects the round-trip
     * layout, which needs an outbound and a return leg.
     */
    var isOneWay = false
    /**
     * When null, bind leaves the class text view untouched.
     */
    var cabinClass: CabinClass? = null

    /**
     * Called with the bound route when a row is tapped; while null, taps do nothing.
     */
    var onItemClick: ((TravelRoute) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TravelViewHolder = when (viewType) {
        ITEM_TYPE_ONE_WAY -> OneWayTravelViewHolder(parent)
        ITEM_TYPE_ROUND -> RoundTravelViewHolder(parent)
        else -> throw IllegalArgumentException("Unknown view type `$viewType`!")
    }

    /**
     * Position is ignored, so every row gets the same type.
     */
    override fun getItemViewType(position: Int): Int = if (isOneWay) {
        ITEM_TYPE_ONE_WAY
    } else {
        ITEM_TYPE_ROUND
    }

    abstract class TravelViewHolder(itemView: View) : BindableViewHolder<TravelRoute>(itemView) {
        companion object {
            private const val DATE_FORMAT = "dd MMM"
            private const val TIME_FORMAT = "HH:mm"

            /**
             * Stateless converters shared by all holders, unlike the context-bound ones below.
             */
            private val DATE_TO_STRING_CONVERTER = DateToStringConverter(DATE_FORMAT)
            private val TIME_TO_STRING_CONVERTER = DateToStringConverter(TIME_FORMAT)

            private val FLIGHTS_TO_INFO_STRING_CONVERTER = FlightsToInfoStringConverter()

            private val PRICE_STRING_CONVERTER = PriceToSuperscriptSymbolSpannableConverter()
        }

        /**
         * These need the item view's context for resources, so each holder builds its own.
         */
        private val legToStopsInfoStringConverter = LegToStopsInfoStringConverter(itemView.context)
        private val cabinClassToStringConverter = CabinClassToLongStringConverter(itemView.context)

        /**
         * Needs a non-empty leg.flights, since first() and last() throw on an empty list.
         * Departure fields come from the first flight and arrival fields from the last. For
         * flights A→B and B→C, the row shows departure from A and arrival at C. With one flight,
         * both ends come from that flight.
         */
        protected fun bindWayView(wayView: View, leg: TravelRoute.Leg) {
            leg.let { val stopsInfoView = wayView.findViewById<TextView>(R.id.stopsInfo)
                stopsInfoView.text = legToStopsInfoStringConverter.convert(leg) }

            leg.flights.first().let { flight ->
                wayView.findViewById<TextView>(R.id.departureDate).text = DATE_TO_STRING_CONVERTER.convert(flight.departureTime)
                wayView.findViewById<TextView>(R.id.departureTime).text = TIME_TO_STRING_CONVERTER.convert(flight.departureTime)

                val origin = flight.origin
                wayView.findViewById<TextView>(R.id.departureAirportCode).text = origin.code
            }

            leg.flights.last().let { flight ->
                wayView.findViewById<TextView>(R.id.arrivalDate).text = DATE_TO_STRING_CONVERTER.convert(flight.arrivalTime)
                wayView.findViewById<TextView>(R.id.arrivalTime).text = TIME_TO_STRING_CONVERTER.convert(flight.arrivalTime)

                val destination = flight.destination
                wayView.findViewById<TextView>(R.id.arrivalAirportCode).text = destination.code
            }

            wayView.findViewById<TextView>(R.id.flightInfo).text = FLIGHTS_TO_INFO_STRING_CONVERTER.convert(leg.flights)

            wayView.findViewById<AirlinePictoView>(R.id.airlineLogoView).airlines = leg.flights.map { it.airline }
        }

        protected fun getCabinClassString(cabinClass: CabinClass): String {
            return cabinClassToStringConverter.convert(cabinClass)
        }

        protected fun getPriceString(price: Price): SpannableString {
            return PRICE_STRING_CONVERTER.convert(price)
        }
    }

    inner class OneWayTravelViewHolder(parent: ViewGroup) :
            TravelViewHolder(parent.inflate(R.layout.search_result_one_way_item)) {

        override fun bind(travelRoute: TravelRoute) {
            // Only the first leg is shown; an empty legs list makes first() throw.
            bindWayView(itemView.findViewById(R.id.oneWayView), travelRoute.legs.first())

            itemView.findViewById<View>(R.id.priceView).let { priceView ->
                priceView.findViewById<TextView>(R.id.priceTextView).text = getPriceString(travelRoute.basePrice)

                // The local copy lets the mutable adapter property be smart-cast to non-null.
                val cabinClass = cabinClass
                if (cabinClass != null) {
                    priceView.findViewById<TextView>(R.id.searchFlightsClassTextView).text = getCabinClassString(cabinClass)
                }
            }

            // Set again on every bind, so a recycled row reports the route it currently shows.
            itemView.setOnClickListener { onItemClick?.invoke(travelRoute) }
        }
    }

    inner class RoundTravelViewHolder(parent: ViewGroup) :
            TravelViewHolder(parent.inflate(R.layout.search_result_round_trip_item)) {

        override fun bind(travelRoute: TravelRoute) {
            // Outbound is the first leg and return the last; a route with one leg shows it in both
            // views.
            bindWayView(itemView.findViewById(R.id.oneWayView), travelRoute.legs.first())
            bindWayView(itemView.findViewById(R.id.returnWayView), travelRoute.legs.last())

            itemView.findViewById<View>(R.id.priceView).let { priceView ->
                priceView.findViewById<TextView>(R.id.priceTextView).text = getPriceString(travelRoute.basePrice)

                // Same smart-cast copy as in the one-way holder.
                val cabinClass = cabinClass
                if (cabinClass != null) {
                    priceView.findViewById<TextView>(R.id.searchFlightsClassTextView).text = getCabinClassString(cabinClass)
                }
            }

            itemView.setOnClickListener { onItemClick?.invoke(travelRoute) }
        }
    }
}
