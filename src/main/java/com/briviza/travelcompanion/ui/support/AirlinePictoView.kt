/*
 * Shows one airline logo with an optional checked overlay and a "+N" badge when the airlines span
 * several codes. Each constructor inflates the same layout into this frame, so the child views
 * found by id exist before either property is set. Setting airlines loads the first airline's
 * picto through Glide and counts distinct codes for the badge; setting isChecked toggles the
 * overlay.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.briviza.core.domain.entity.Airline
import com.briviza.core.glide.GlideApp
import com.briviza.core.glide.GlideRequest
import com.briviza.core.glide.GlideUtils.setFallbackUrl
import com.briviza.core.utils.UiUtils.hide
import com.briviza.core.utils.UiUtils.show
import com.briviza.travelcompanion.R

class AirlinePictoView : FrameLayout {

    var isChecked: Boolean = false
        set(value) {
            field = value
            // The setter does not run for the initial false, so the overlay keeps its inflated
            // visibility until isChecked is first assigned.
            onCheckedStateChanged(value)
        }
    var airlines: List<Airline> = emptyList()
        set(value) {
            field = value
            onAirlineListChangedChanged(value)
        }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.airline_logo_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.airline_logo_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.airline_logo_view, this)
    }

    private fun onCheckedStateChanged(isChecked: Boolean) {
        if (isChecked) {
            findViewById<ImageView>(R.id.checkedOverlay).show()
        } else {
            findViewById<ImageView>(R.id.checkedOverlay).hide()
        }
    }

    private fun onAirlineListChangedChanged(airlineList: List<Airline>) {
        val isSingleAirline = airlineList.size == 1
        // Keeps the first airline for each code, in list order, because Set.add returns false for
        // a code already seen; codes AA, BA, AA give two entries.
        val airlinesWithUniqueCode = mutableSetOf<String>().run {
            airlineList.filterTo(ArrayList()) { it.code.let(this::add) }
        }
        val hasAllAirlinesWithTheSameCode = airlinesWithUniqueCode.size == 1
        // Expects a non-empty list, since first() throws on an empty one.
        airlineList.first().run {
            loadAirlineLogo(airlineLogoUrl = picto, fallbackUrl = AIRLINE_CODE_TO_PICTO_URL_CONVERTER.convert(code))
        }
        // The badge counts the other distinct codes: AA, BA, AA shows +1, while AA, AA stays
        // hidden.
        changeMultipleAirlinesLogoVisibility(isVisible = !isSingleAirline && !hasAllAirlinesWithTheSameCode, airlinesPlusNumber = airlinesWithUniqueCode.size - 1)
    }

    private fun loadAirlineLogo(airlineLogoUrl: String?, fallbackUrl: String) {
        // The picto URL is used when present, otherwise the code-based URL, which is also handed
        // to setFallbackUrl.
        val request: GlideRequest<Drawable> = GlideApp.with(context)
            .load(airlineLogoUrl ?: fallbackUrl)
        request.setFallbackUrl(fallbackUrl)
        request.into(findViewById<ImageView>(R.id.logo))
    }

    private fun changeMultipleAirlinesLogoVisibility(isVisible: Boolean, airlinesPlusNumber: Int) {
        if (isVisible) {
            findViewById<TextView>(R.id.multipleAirlinesLayer).show()
            findViewById<TextView>(R.id.multipleAirlinesLayer).text = resources.getString(R.string.plus_text, airlinesPlusNumber)
        } else {
            findViewById<TextView>(R.id.multipleAirlinesLayer).hide()
        }
    }

    private companion object {
        /**
         * One converter instance is shared by every view.
         */
        val AIRLINE_CODE_TO_PICTO_URL_CONVERTER = AirlineCodeToPictoUrlConverter()
    }
}
