/*
 * Shows airports as rows of a recycler list, filling each row's code, name, city and country text
 * views. Each view holder inflates the airport_item layout. On each bind it sets the texts,
 * attaches a click listener that passes the bound airport to the optional callback, and starts a
 * short fade-in.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.TextView
import com.briviza.core.domain.entity.Airport
import com.briviza.core.ui.adapter.BindableRecyclerAdapter
import com.briviza.core.ui.adapter.BindableViewHolder
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R

/**
 * Renders a list of [Airport] entries.
 */
class AirportsAdapter : BindableRecyclerAdapter<Airport, AirportsAdapter.AirportViewHolder>() {

    /**
     * The listener reads this when a row is clicked, not when it is bound, so setting it later
     * still takes effect; while it is null, clicks do nothing.
     */
    var airportItemClick: ((Airport) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AirportViewHolder(parent)

    inner class AirportViewHolder(parent: ViewGroup) :
        BindableViewHolder<Airport>(UiUtils.inflate(parent, R.layout.airport_item)) {

        override fun bind(airport: Airport) = with(itemView) {
            // Each pair maps a view id to its text, so one loop fills all four fields.
            val titlesandProperties = arrayOf(
                R.id.airportCode to airport.code,
                R.id.airportName to airport.airportName,
                R.id.airportCity to airport.cityName,
                R.id.airportCountry to airport.countryName,
                )

            titlesandProperties.forEach { titleIdToContentTitle ->
                findViewById<TextView>(titleIdToContentTitle.first).text = titleIdToContentTitle.second
            }

            setOnClickListener {
                airportItemClick?.invoke(airport)
            }

            // The fade runs from fully transparent to opaque over 150 ms and starts on every bind,
            // so recycled rows replay it too.
            AlphaAnimation(0f, 1f).apply {
                duration = ALPHA_ANIMATION_DURATION_MS
            }.let {
                itemView.startAnimation(it)
            }
        }
    }

    companion object {
        private const val ALPHA_ANIMATION_DURATION_MS = 150L
    }
}
