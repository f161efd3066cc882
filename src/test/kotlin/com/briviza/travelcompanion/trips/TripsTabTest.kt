package com.briviza.travelcompanion.trips

import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.briviza.travelcompanion.ui.views.TripView
import org.junit.Test
import org.koin.core.context.GlobalContext

class TripsTabTest : AppUnderRobolectric() {

    private fun withTimeline(daysAhead: Int) = saveTrip(null, daysAhead).let { trip ->
        val id = GlobalContext.get().get<TravelRepository>().createTimeline(trip.flights).blockingGet()
        trip.copy(timelineId = id).also { GlobalContext.get().get<ITripsDatabase>().save(it) }
    }

    @Test
    fun explore() {
        markOnboardingShown()
        val past = withTimeline(-10)
        val current = withTimeline(0)
        val upcoming = withTimeline(3)
        val main = startMain()
        println("TEXTS1 " + visibleTexts(main))
        screenshot(main, "trips1")
        val rv = main.findViewById<RecyclerView>(R.id.tripsRecyclerView)
        println("RV count " + rv.adapter?.itemCount + " children " + rv.childCount)
        settle(8000)
        println("TEXTS2 " + visibleTexts(main))
        screenshot(main, "trips2")
        for (i in 0 until rv.childCount) {
            val v = rv.getChildAt(i)
            println("ROW $i " + v.javaClass.simpleName + " " + (v.findViewById<TripView>(R.id.tripView) != null))
        }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TripView>(R.id.tripView) != null }
        row.findViewById<TripView>(R.id.tripView).performClick()
        settle()
        val started = startedBy(main)
        println("STARTED " + started.map { it.component })
    }
}
