package com.briviza.travelcompanion.travel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.briviza.travelcompanion.ui.travel.TravelsDirectionAdapter
import com.briviza.travelcompanion.ui.traveldetails.TravelDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The Travel tab: destinations from the airport nearest to the device, the PCR / quarantine filters, picking
 * an airport by typing, and a destination's entry conditions.
 */
class TravelTabTest : AppUnderRobolectric() {

    /** Near Amsterdam the tab opens on AMS and lists the airports one flight away; a filter narrows the list. */
    @Test
    fun listsDestinationsFromTheNearestAirportAndFilters() {
        val main = startTravelTab(52.31, 4.76)
        screenshot(main, "travel-tab")
        assertEquals("Amsterdam", main.findViewById<TextView>(R.id.originEditText).text.toString())
        val all = cities(main)
        assertEquals(setOf("Prague", "Vienna", "London", "Paris", "Frankfurt am Main"), all.toSet())

        main.findViewById<View>(R.id.filter_button_no_quarantine).performClick()
        settle(2000)
        assertEquals(all - "London", cities(main))

        main.findViewById<View>(R.id.filter_button_no_filter).performClick()
        settle(2000)
        assertEquals(all, cities(main))

        // A filter turned on and off again leaves no filter on, so "no filter" shows selected again.
        val noFilter = main.findViewById<TextView>(R.id.filter_button_no_filter)
        main.findViewById<View>(R.id.filter_button_no_pcr).performClick()
        settle(2000)
        assertEquals(main.getColor(R.color.whiteAlpha5), noFilter.currentTextColor)
        main.findViewById<View>(R.id.filter_button_no_pcr).performClick()
        settle(2000)
        assertEquals(all, cities(main))
        assertEquals(main.getColor(R.color.black), noFilter.currentTextColor)
    }

    /** Typing a city lists its airports; picking one shows its card, which opens the entry conditions. */
    @Test
    fun pickingADestinationShowsItsCardAndConditions() {
        val main = startTravelTab(52.31, 4.76)
        pick(main, R.id.destinationEditText, "Frank")
        assertEquals(listOf("Frankfurt am Main"), cities(main))

        main.findViewById<RecyclerView>(R.id.travelDestinationsRecyclerView).getChildAt(0)
            .findViewById<View>(R.id.seeTravelConditions).performClick()
        settle()
        val details = startActivity(startedBy(main).single { it.component?.className == TravelDetailsActivity::class.java.name })
        screenshot(details, "travel-details")
        assertTrue(visibleTexts(details).contains("Test before departure"))

        details.findViewById<View>(R.id.shareButton).performClick()
        @Suppress("DEPRECATION")
        val share = startedBy(details).single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Frankfurt am Main"))
    }

    /**
     * A city's "all airports" code, which the destinations API doesn't know (it answers 500, the code's "not found"):
     * as the origin it gives an empty list, as the destination the code's error message.
     */
    @Test
    fun unknownOriginListsNothingAndUnknownDestinationShowsTheError() {
        val main = startTravelTab(52.31, 4.76)
        pick(main, R.id.originEditText, "London")
        assertEquals(emptyList<String>(), cities(main))
        assertFalse(main.findViewById<View>(R.id.subTileTextView).isShown)
        assertFalse(visibleTexts(main).contains(main.getString(R.string.travelTab_errorLoading)))

        pick(main, R.id.destinationEditText, "London")
        assertTrue(visibleTexts(main).contains(main.getString(R.string.travelTab_errorLoading)))
    }

    /** Opens the airport input from the tab's [field], types [text] and picks the first match. */
    private fun pick(main: Activity, field: Int, text: String) {
        main.findViewById<View>(field).performClick()
        settle()
        main.findViewById<EditText>(field).setText(text)
        settle(2000)
        main.findViewById<RecyclerView>(R.id.airportsRecyclerView).getChildAt(0).performClick()
        settle(2000)
    }

    private fun startTravelTab(latitude: Double, longitude: Double): Activity {
        markOnboardingShown()
        setLocation(latitude, longitude)
        return startMain().also { settle(3000) }
    }

    private fun cities(main: Activity): List<String> =
        (main.findViewById<RecyclerView>(R.id.travelDestinationsRecyclerView).adapter as TravelsDirectionAdapter)
            .items.map { it.destinationAirportInfo.cityName }
}
