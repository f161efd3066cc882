/*
 * Drives the add-flight flow. openAddFlight opens the Trips tab and one of the add cards (number,
 * search, scan), and helpers type a flight number, pick a date and search. The first result then
 * goes into the trip summary. Every UI step goes through click, which lets two seconds of looper
 * time pass so the app's server calls return before the next check. Dates are counted in days from
 * today. pickDate reads Robolectric's latest dialog, so it must follow the click that opens the
 * picker. The last test calls TravelRepository directly and unwraps its errors through error.
 */
package com.briviza.travelcompanion.trips

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.hardware.Camera
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.data.TravelRepository
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.briviza.travelcompanion.util.Error400Exception
import com.briviza.travelcompanion.util.Error409Exception
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import io.reactivex.schedulers.Schedulers
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Add flights by number, by route, by a scanned boarding pass; the trip summary saves the trip with its timeline. */
class AddFlightTest : AppUnderRobolectric() {

    @Test
    fun flightByNumberAndDateReachesTheSummary() {
        val main = openAddFlight(R.id.addByNumberBlurLayout)
        searchByNumber(main, "OK640", 3)
        addFirstResult(main)
        // containsAll ignores order and any other texts on the screen.
        assertTrue(visibleTexts(main).containsAll(listOf("Trip summary", "PRG", "07:00", "VIE", "07:55", "Add to my trips")))

        // The return is proposed a week after the arrival and is found there: no connection's two-day window.
        click(main, R.id.addReturnTripButton)
        // No date is picked, so the search uses the proposed return date.
        enterFlightNumber(main, "OS704")
        click(main, R.id.searchButton)
        assertEquals(1, main.findViewById<RecyclerView>(R.id.legsRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun flightNumberWithoutMatchShowsTheNoResultsPanel() {
        val main = openAddFlight(R.id.addByNumberBlurLayout)
        // A number that matches no flight leaves the legs list empty.
        searchByNumber(main, "OK9", 3)
        assertTrue(main.findViewById<View>(R.id.notResultsNumberDisplay).isShown)
        assertEquals(0, main.findViewById<RecyclerView>(R.id.legsRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun flightByRouteFromTheNearestAirportReachesTheSummary() {
        // The location is set before the card opens, so the origin is filled from the nearest
        // airport.
        setLocation(50.1, 14.26)
        val main = openAddFlight(R.id.addBySearchBlurLayout)
        settle(2000)
        assertTrue(visibleTexts(main).contains("PRG"))
        click(main, R.id.destinationInput)
        main.findViewById<EditText>(R.id.airportInput).setText("Vienna")
        settle(2000)
        // The first suggestion in the airport list.
        main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        settle()
        click(main, R.id.dateInput)
        pickDate(4)
        click(main, R.id.searchButton)
        assertEquals(2, main.findViewById<RecyclerView>(R.id.legsRecyclerView).adapter!!.itemCount)
        addFirstResult(main)
        assertTrue(visibleTexts(main).containsAll(listOf("Trip summary", "PRG", "07:00", "VIE")))

        // The return VIE-PRG: the picker opens on the proposed date a week after the arrival, with no maximum.
        click(main, R.id.addReturnTripButton)
        click(main, R.id.dateInput)
        // The flight is 4 days ahead and the return is proposed a week later, so 4 + 7 = 11 days;
        // only the day of month is compared.
        assertEquals(Calendar.getInstance().apply { add(Calendar.DATE, 11) }[Calendar.DAY_OF_MONTH],
            (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.dayOfMonth)
        pickDate(11)
        click(main, R.id.searchButton)
        assertEquals(2, main.findViewById<RecyclerView>(R.id.legsRecyclerView).adapter!!.itemCount)
    }

    /** Robolectric's camera, keeping each camera the app opens. */
    @Implements(Camera::class)
    class KeptCamera : ShadowCamera() {
        /**
         * Each shadow adds itself when created, once for each Camera the app opens.
         */
        init { opened.add(this) }

        /**
         * The list lives in the companion so the test can read it after the scanner has let the
         * cameras go.
         */
        companion object { val opened = mutableListOf<KeptCamera>() }
    }

    @Test
    @Config(shadows = [KeptCamera::class])
    fun scannedBoardingPassReachesTheSummary() {
        // Permission is granted before the scan card opens, so the scanner can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = openAddFlight(R.id.addByScanBlurLayout)
        val scanner = main.findViewById<ZXingScannerView>(R.id.scanView)
        // Reflection fetches the scanner's private result handler so a decoded result can be
        // handed to it as a camera scan would.
        val handler = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }.get(scanner)
        // The day of year, five days ahead, is put into the barcode as three digits by %03d, for
        // example 45 becomes "045".
        val day = Calendar.getInstance().apply { add(Calendar.DATE, 5) }[Calendar.DAY_OF_YEAR]
        // Two legs of one boarding pass (IATA BCBP): PRG-VIE on OK640, then VIE-PRG on OS704 the same day.
        val barcode = "M2DOE/JOHN            EABC123 PRGVIEOK 0640 %03dY012A0001 100ABC123 VIEPRGOS 0704 %03dY014C0002 100".format(day, day)
        (handler as ZXingScannerView.ResultHandler).handleResult(Result(barcode, null, null, BarcodeFormat.PDF_417))
        settle(2000)
        // Both legs' times and the layover must show in the summary.
        assertTrue(visibleTexts(main).containsAll(listOf("Trip summary", "07:00", "17:10", "Layover in VIE")))
        // The scanner had one camera at a time, and leaving it released them all.
        assertTrue(KeptCamera.opened.isNotEmpty() && KeptCamera.opened.all { it.isReleased })
    }

    @Test
    fun summarySavesTheTripWithItsConnectingFlightAndTheTripsTabListsIt() {
        val main = openAddFlight(R.id.addByNumberBlurLayout)
        searchByNumber(main, "OK640", 3)
        addFirstResult(main)
        click(main, R.id.addConnectingFlightButton)
        enterFlightNumber(main, "OS704")
        click(main, R.id.searchButton)
        addFirstResult(main)
        click(main, R.id.saveTripButton)
        settle(2000)

        // single() requires exactly one saved trip, holding both flights in order.
        val trip = GlobalContext.get().get<ITripsDatabase>().readAll().single()
        assertEquals(listOf("640", "704"), trip.flights.map { it.flightNumber })
        assertNotNull(trip.timelineId)
        assertTrue(visibleTexts(main).containsAll(listOf("My trips", "1 upcoming trip", "PRG", "11h")))
    }

    @Test
    fun createTimelineMapsBadRequestAndConflict() {
        markOnboardingShown()
        // Taken from the Koin graph the Application built; no activity needs to be started.
        val repository = GlobalContext.get().get<TravelRepository>()
        val flights = saveTrip(null).flights
        // The first call must succeed; repeating the same flights must give the conflict error,
        // and an empty list the bad-request error.
        repository.createTimeline(flights).subscribeOn(Schedulers.io()).blockingGet()
        assertSame(Error409Exception, error { repository.createTimeline(flights).subscribeOn(Schedulers.io()).blockingGet() })
        assertSame(Error400Exception, error { repository.createTimeline(emptyList()).subscribeOn(Schedulers.io()).blockingGet() })
    }

    /**
     * Returns null when call succeeds. A plain RuntimeException (RxJava's blockingGet wraps
     * checked exceptions this way) is unwrapped to its cause; any other RuntimeException is
     * returned itself, and other throwables pass through.
     */
    private fun error(call: () -> Unit): Throwable? = try {
        call(); null
    } catch (e: RuntimeException) {
        e.cause?.takeIf { e.javaClass == RuntimeException::class.java } ?: e
    }

    /** Starts the app on the empty Trips tab and takes the add-flight card [card]. */
    private fun openAddFlight(card: Int): Activity {
        markOnboardingShown()
        val main = startMain()
        // Tab index 1 is the Trips tab.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        settle()
        click(main, R.id.addFlight)
        click(main, card)
        return main
    }

    private fun searchByNumber(main: Activity, number: String, daysAhead: Int) {
        enterFlightNumber(main, number)
        // Opens the date dialog that pickDate then reads.
        click(main, R.id.dateInput)
        pickDate(daysAhead)
        click(main, R.id.searchButton)
    }

    private fun enterFlightNumber(main: Activity, number: String) {
        click(main, R.id.flightNumberInput)
        main.findViewById<EditText>(R.id.flightNumberInput).apply {
            setText(number)
            // Sends the keyboard's done action, as pressing done would, so the number is taken.
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        settle()
    }

    private fun pickDate(daysAhead: Int) {
        // The cast fails if the latest dialog is not a date picker.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val date = Calendar.getInstance().apply { add(Calendar.DATE, daysAhead) }
        // Calendar months start at 0, as updateDate expects, so they pass through unchanged.
        dialog.updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    private fun addFirstResult(main: Activity) {
        // The click goes to the row's constraintLayout, not the row view itself.
        main.findViewById<RecyclerView>(R.id.legsRecyclerView).getChildAt(0).findViewById<View>(R.id.constraintLayout).performClick()
        settle()
        click(main, R.id.addFlightButton)
    }

    private fun click(main: Activity, id: Int) {
        // Each click is followed by 2000 ms of settling: 40 steps, about 0.8 s of real sleep.
        main.findViewById<View>(id).performClick()
        settle(2000)
    }
}
