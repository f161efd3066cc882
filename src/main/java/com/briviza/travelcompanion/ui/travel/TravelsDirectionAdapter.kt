/*
 * Shows each TravelDirection as a list card and reports taps on its conditions button to whoever
 * set onDirectionItemClick. onCreateViewHolder inflates travel_destination_item, and
 * ViewHolder.bind fills in the destination city, the entry-status tag and an HTML description.
 * bind also wires the button and starts the Glide image load for that item. Every holder shares
 * one converter and one fallback builder kept in the companion object.
 */
package com.briviza.travelcompanion.ui.travel

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.briviza.core.glide.GlideUtils
import com.briviza.core.inflate
import com.briviza.core.ui.adapter.BindableRecyclerAdapter
import com.briviza.core.ui.adapter.BindableViewHolder
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.TravelDirection
import com.briviza.travelcompanion.ui.support.EntryStatusTagView
import com.briviza.travelcompanion.ui.support.FallbackAirportImageUrlBuilder
import com.briviza.travelcompanion.ui.support.IataCodeToImageUrlConverter

/**
 * Adapter that takes care of displaying the different information of a travel and how to react
 * if user clicks on it.
 */
class TravelsDirectionAdapter :BindableRecyclerAdapter<TravelDirection, TravelsDirectionAdapter.ViewHolder>() {

    /**
     * The screen that owns the adapter assigns this callback; while it is null, button taps do
     * nothing.
     */
    var onDirectionItemClick: ((TravelDirection) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.travel_destination_item))
    }

    inner class ViewHolder(itemView: View) : BindableViewHolder<TravelDirection>(itemView) {
        override fun bind(travelDirection: TravelDirection) {
            itemView.findViewById<TextView>(R.id.travelCity).text = travelDirection.destinationAirportInfo.cityName
            itemView.findViewById<EntryStatusTagView>(R.id.travelStatus).setStatus(travelDirection.destination.entryStatus)
            // The string resource, a space and the country name are joined before HTML parsing, so
            // markup in the resource is rendered; with country "Italy" the text is the prefix,
            // then " Italy".
            itemView.findViewById<TextView>(R.id.travelDescription).text =
                    HtmlCompat.fromHtml(itemView.context.resources.getString(R.string.travelTab_findRestrictions)  + " " + travelDirection.destinationAirportInfo.countryName, HtmlCompat.FROM_HTML_MODE_COMPACT)
            itemView.findViewById<ImageView>(R.id.travelImageView).apply {
                // Makes the image draw only inside the view's outline, so a shaped background can
                // clip the loaded picture.
                clipToOutline = true

            }
            // A fresh listener on each bind captures the item now shown, so a recycled holder
            // never reports its old item; the callback is read at click time, so a later
            // assignment still applies.
            itemView.findViewById<Button>(R.id.seeTravelConditions).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onDirectionItemClick?.invoke(travelDirection)
                }
            })
            // The main URL comes from the destination's IATA code, and the builder's URL is passed
            // as the second argument for the fallback load.
            GlideUtils.loadWithFallback(
                    itemView.findViewById(R.id.travelImageView),
                    IATA_CODE_TO_IMAGE_URL_CONVERTER.convert(travelDirection.destinationAirportInfo.code),
                    FALLBACK_IMAGE_URL_BUILDER.build()
            )
        }
    }

    /**
     * These are created once for the adapter class and not on every bind.
     */
    companion object {
        private val IATA_CODE_TO_IMAGE_URL_CONVERTER = IataCodeToImageUrlConverter()
        private val FALLBACK_IMAGE_URL_BUILDER = FallbackAirportImageUrlBuilder()
    }
}
