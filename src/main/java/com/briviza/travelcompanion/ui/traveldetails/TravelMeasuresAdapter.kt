/*
 * Binds travel measures into expandable cards. Each card shows a title and description. When any
 * detail field is present, it also shows a collapsible section with details text, a bolded
 * origin-country list, numbered document buttons, a source link and an update date. bind resets
 * the expansion state before bindDetails fills or hides each part, so a recycled holder never
 * shows a previous item's open section. Link clicks from document buttons and the source title go
 * out through onLinkClickAction.
 */
package com.briviza.travelcompanion.ui.traveldetails

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton

import com.briviza.core.converter.DateToStringConverter
import com.briviza.core.network.listoapi.entity.DocumentLink
import com.briviza.core.ui.adapter.BindableRecyclerAdapter
import com.briviza.core.ui.adapter.BindableViewHolder
import com.briviza.core.utils.UiUtils.hide
import com.briviza.core.utils.UiUtils.inflate
import com.briviza.core.utils.UiUtils.show
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.TravelMeasure
import com.briviza.travelcompanion.domain.entity.TravelMeasureDetails

import java.util.Date

import kotlinx.android.synthetic.main.travel_destination_measure_item.view.*

class TravelMeasuresAdapter(private var context: Context) :
    BindableRecyclerAdapter<TravelMeasure, TravelMeasuresAdapter.ViewHolder>() {

    // Set by the owner to open a URL; while it is null, document and source clicks do nothing.
    var onLinkClickAction: ((url: String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    inner class ViewHolder(root: ViewGroup): BindableViewHolder<TravelMeasure>(root.inflate(R.layout.travel_destination_measure_item)) {

        /**
         * The click listener adds 180 degrees on every toggle, so an expanded recycled holder has
         * its arrow turned; subtracting 180 here brings it back to the collapsed pose before the
         * layout is collapsed below.
         */
        override fun bind(measure: TravelMeasure) {
            if (itemView.expandableLayoutSeats.isExpanded) {
                itemView.arrowImage.rotation -= ARROW_ROTATION_ANGLE
            }
            itemView.expandableLayoutSeats.isExpanded = false

            itemView.travelItemOpenDetailsText.text = context.getString(R.string.destinationDetails_seeDetails)
            itemView.travelItemTitle.text = measure.title
            itemView.travelItemDescriptionText.text = measure.description

            bindDetails(measure.details)
        }

        /**
         * The click listener is attached even when no details exist, but disabling touchLayout
         * keeps it from firing in that case.
         */
        private fun bindDetails(details: TravelMeasureDetails?) {
            if (isDetailsExists(details)) {
                configDetailsContent(details)
                itemView.arrowImage.show()
                itemView.touchLayout.isEnabled = true
            } else {
                itemView.arrowImage.hide()
                itemView.touchLayout.isEnabled = false
                itemView.expandableLayoutSeats.collapse()
            }

            // The label is chosen after toggle() so it reads the new state: collapsed to expanded
            // shows the hide text, and expanded to collapsed shows the see text.
            itemView.touchLayout.setOnClickListener {
                itemView.arrowImage.rotation += ARROW_ROTATION_ANGLE
                itemView.expandableLayoutSeats.toggle()

                if (itemView.expandableLayoutSeats.isExpanded) {
                    itemView.travelItemOpenDetailsText.text = context.getString(R.string.destinationDetails_hideDetails)
                } else {
                    itemView.travelItemOpenDetailsText.text = context.getString(R.string.destinationDetails_seeDetails)
                }
            }
        }

        /**
         * True when at least one of the five fields is non-null and non-empty; null details make
         * every check null and give false. lastUpdate is not checked, so a measure with only a
         * date gets no arrow.
         */
        private fun isDetailsExists(details: TravelMeasureDetails?) =
            !(details?.detailsText.isNullOrEmpty() && details?.sourceTitle.isNullOrEmpty()
                    && details?.sourceUrl.isNullOrEmpty() && details?.includedOriginCountryNames.isNullOrEmpty()
                    && details?.documentLinks.isNullOrEmpty())

        private fun configDetailsContent(details: TravelMeasureDetails?) {
            configDetailsText(details?.detailsText)
            // A null list is passed as empty so the country line is hidden.
            configCountryNamesText(details?.includedOriginCountryNames ?: emptyList())
            configDocumentButtons(details)
            configSourceLink(details)
            configUpdatedDateText(details?.lastUpdate)
        }

        private fun configDetailsText(text: String?) {
            if (!text.isNullOrEmpty()) {
                itemView.travelItemDetailsText.text = text
                itemView.travelItemDetailsText.show()
            } else {
                itemView.travelItemDetailsText.hide()
            }
        }

        private fun configCountryNamesText(countriesList: List<String>) {
            if (countriesList.isNotEmpty()) {
                val countriesString = countriesList.joinToString(separator = COUNTRIES_SEPARATOR)
                val wholeText = context.getString(R.string.destinationDetails_measureForTravellersFrom, countriesString)

                // For countries [France, Spain] the joined string is "France, Spain"; the text
                // before its first occurrence stays normal, and everything from there to the end
                // of the whole string is bold, including any template text after the placeholder.
                val countriesStringStartIndex = wholeText.indexOf(countriesString)
                val boldSpannable = SpannableString(wholeText)
                boldSpannable.setSpan(StyleSpan(Typeface.NORMAL), 0, countriesStringStartIndex, 0)
                boldSpannable.setSpan(StyleSpan(Typeface.BOLD), countriesStringStartIndex, wholeText.length, 0)

                itemView.countryNamesText.text = boldSpannable
                itemView.countryNamesText.show()
            } else {
                itemView.countryNamesText.hide()
            }
        }

        private fun configDocumentButtons(details: TravelMeasureDetails?) {
            if (details?.documentLinks != null && details.documentLinks.isNotEmpty()) {
                // Holders are reused, so buttons from a previously bound item must be cleared or
                // they would pile up alongside the new ones.
                itemView.documentButtonsLayout.removeAllViews()
                details.documentLinks.forEachIndexed { index, documentLink ->
                    itemView.documentButtonsLayout.addView(createDocumentButton(index, documentLink))
                }
                itemView.documentButtonsLayout.show()
            } else {
                itemView.documentButtonsLayout.hide()
            }
        }

        /**
         * Labels are numbered from one (index 0 shows "1"), and only buttons after the first get a
         * top margin, so spacing falls between buttons rather than above the first.
         */
        private fun createDocumentButton(index: Int, documentLink: DocumentLink): Button {
            val documentButton = AppCompatButton(context)
            val documentButtonLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (index > 0) {
                documentButtonLayoutParams.topMargin = context.resources
                    .getDimension(R.dimen.measures_document_button_top_margin).toInt()
            }
            documentButton.layoutParams = documentButtonLayoutParams
            documentButton.setBackgroundResource(R.drawable.onboarding_button)
            documentButton.setTextColor(Color.WHITE)
            documentButton.text = context.getString(R.string.destinationDetails_measureDocLinksButton,  (index + 1).toString())
            documentButton.setOnClickListener {
                onLinkClickAction?.invoke(documentLink.url)
            }
            return documentButton
        }

        private fun configSourceLink(details: TravelMeasureDetails?) {
            // Both fields must be non-null; only nullness is tested, so an empty title or URL
            // still shows the source row.
            if (details?.sourceUrl != null && details.sourceTitle != null) {
                itemView.sourceTitle.text = details.sourceTitle
                itemView.sourceTitle.setOnClickListener {
                    onLinkClickAction?.invoke(details.sourceUrl)
                }
                itemView.sourceLinksLayout.show()
            } else {
                itemView.sourceLinksLayout.hide()
            }
        }

        /**
         * Uses TRAVEL_DETAILS_DATE_FORMAT: full month name, two-digit day, four-digit year.
         */
        private fun configUpdatedDateText(date: Date?) {
            if (date != null) {
                val updatedDate = DateToStringConverter(TRAVEL_DETAILS_DATE_FORMAT)
                    .convert(date)

                itemView.updatedDateText.text =
                    context.getString(R.string.destinationDetails_measureUpdatedOn, updatedDate)
                itemView.updatedDateText.show()
            } else itemView.updatedDateText.hide()
        }
    }

    companion object {
        /**
         * Half a turn flips the arrow; two toggles add 360 degrees, which looks the same as the
         * start.
         */
        private const val ARROW_ROTATION_ANGLE = 180f
        private const val COUNTRIES_SEPARATOR = ", "
        private const val TRAVEL_DETAILS_DATE_FORMAT = "MMMM dd, yyyy"
    }
}
