/*
 * Starts IndoorNavigationActivity directly with IndoorNavigationActivityArgs built from an airport
 * code and an optional search, after granting the permissions the screen asks for. It checks what
 * the traveller sees: the search bar and levels, a pin for a given search, the failure for an
 * unknown code, search lists and keyword highlights with per-building counts, and the about dialog
 * across recreation. It also covers a place's sheet with back handling and recents, and picking a
 * level. Assertions read both the on-screen texts and the map's reported state through
 * VenueMapPage.
 */
package com.briviza.travelcompanion.venuemap

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import com.briviza.paxexperiencenavigation.ui.IndoorNavigationActivity
import com.briviza.paxexperiencenavigation.ui.IndoorNavigationActivityArgs
import com.briviza.stubs.venuemap.VenueMapPage
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.dorvomex.sdk.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The venue map as a traveller reaches it from a timeline card's indoor navigation action: the activity started with
 * the intent the action builds, the permissions it asks for granted, answered by the stand-in of the map's JavaScript
 * side from its venue file (Prague: Terminal 1 and 2, each with three levels).
 */
class VenueMapTest : AppUnderRobolectric() {

    @Test
    fun theMapOfAnAirportOpensWithItsSearchBarAndLevels() {
        val map = openMap("PRG")

        assertTrue(visibleTexts(map).containsAll(listOf("Search PRG", "Terminal 1, Departures - Level 1", "Levels")))
        // The map opens on floor prg-t1-1, matching the status text.
        assertEquals("prg-t1-1", VenueMapPage.mapPage().floorId())
        screenshot(map, "venuemap-prg")
    }

    @Test
    fun aSearchGivenByTheCardPinsTheFirstMatchingPlace() {
        openMap("PRG", search = "beer")

        // single requires exactly one pin; its place must be prg-102, the first match for "beer".
        val pin = VenueMapPage.mapPage().markers().values.single().asJsonObject
        assertEquals("prg-102", pin.getAsJsonObject("position").get("poiId").asString)
    }

    @Test
    fun anUnknownAirportShowsTheFailureAndCloses() {
        val map = openMap("XXX")

        assertEquals("The venue XXX is not available.", ShadowToast.getTextOfLatestToast())
        // After the toast the activity must already be finishing.
        assertTrue(map.isFinishing)
    }

    @Test
    fun searchingAWordListsTheMatchingPlacesAndAKeywordHighlightsThemWithCountsPerLevel() {
        val map = openMap("PRG")
        map.findViewById<View>(R.id.mapScreenSearchTextView).performClick()
        settle()
        // Opening search with nothing typed shows popular searches such as Coffee and Shops.
        assertTrue(visibleTexts(map).containsAll(listOf("Popular searches", "Coffee", "Shops")))

        map.findViewById<TextView>(R.id.searchScreenSearchTextView).text = "coffee"
        settle(4000) // the typed text is searched once typing has paused a second
        val texts = visibleTexts(map)
        // The slice runs from the "Suggested locations" header to the Terminal 2 café. It requires
        // Café Terminal 1 and "Terminal 1" under suggested, then "Other locations" with the
        // Terminal 2 café.
        assertEquals(listOf("Suggested locations", "Café Terminal 1", "Terminal 1", "Other locations", "Café Terminal 2"),
            texts.subList(texts.indexOf("Suggested locations"), texts.indexOf("Café Terminal 2") + 1))

        map.findViewById<View>(R.id.searchScreenClearTextButton).performClick()
        settle()
        // After clearing the text, the "Gates" keyword highlights four places; sorting makes the
        // comparison ignore their order.
        tap(map, "Gates")
        settle()
        assertEquals(listOf("prg-108", "prg-109", "prg-204", "prg-205"), VenueMapPage.mapPage().highlightedPoiIds().sorted())
        map.findViewById<View>(R.id.levelsButtonImageView).performClick()
        settle()
        val terminal1 = map.findViewById<ViewGroup>(R.id.levelSelectorListView).getChildAt(0)
        // The first row of the level selector must count 2 highlighted results.
        assertEquals("2", terminal1.findViewById<TextView>(R.id.resultCountForBuildingTextView).text.toString())
    }

    @Test
    fun aboutListsTheVersionsAndItsDialogKeepsItsButtonWhenTheScreenTurns() {
        val map = openMap("PRG")
        map.findViewById<View>(R.id.mapScreenSearchTextView).performClick()
        settle()
        map.findViewById<TextView>(R.id.searchScreenSearchTextView).text = "about:"
        settle()
        // single throws unless exactly one dialog fragment is attached.
        fun dialog(activity: Activity) = activity.fragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        assertTrue(dialog(map).findViewById<TextView>(android.R.id.message).text.contains("SDK"))

        // Recreating the activity stands in for a turned screen; the dialog is found again in the
        // new instance and must still show only its positive button.
        val turned = dialog(recreate(map))
        assertTrue(turned.getButton(AlertDialog.BUTTON_POSITIVE).isShown)
        assertFalse(turned.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
    }

    @Test
    fun aPlaceShowsItsDetailsBackClosesThemThenTheMapAndThePlaceIsListedUnderRecentNextTime() {
        val map = openMap("PRG")
        map.findViewById<View>(R.id.mapScreenSearchTextView).performClick()
        map.findViewById<TextView>(R.id.searchScreenSearchTextView).text = "coffee"
        settle(4000)
        tap(map, "Café Terminal 1")
        settle()
        // The traveller pulls the sheet up.
        BottomSheetBehavior.from(map.findViewById<View>(R.id.poiViewBottomSheetLayout)).state = BottomSheetBehavior.STATE_EXPANDED
        settle()
        assertTrue(visibleTexts(map).containsAll(listOf("Café Terminal 1", "Inside security", "Departures - Level 1",
            "Espresso, filter coffee, cakes and sandwiches next to the gates.", "wifi", "5:00 AM - 10:00 PM", "+420 220 000 101")))
        screenshot(map, "venuemap-place")
        // Viewing the place must also be logged as a "poiViewed" session event.
        assertTrue(VenueMapPage.sessionEvents().any { it.get("type").asString == "poiViewed" })

        map.onBackPressed()
        settle()
        // The first back only closes the place's details; the second finishes the map.
        assertFalse(map.isFinishing)
        assertFalse(visibleTexts(map).contains("Inside security"))
        map.onBackPressed()
        assertTrue(map.isFinishing)

        val again = openMap("PRG")
        again.findViewById<View>(R.id.mapScreenSearchTextView).performClick()
        settle()
        val texts = visibleTexts(again)
        // Reopening the map lists the viewed café right after the "Recent" header, so recents
        // persist across activities.
        assertEquals("Café Terminal 1", texts[texts.indexOf("Recent") + 1])
    }

    @Test
    fun pickingALevelMovesTheMapAndTheStatusFollows() {
        val map = openMap("PRG")
        map.findViewById<View>(R.id.levelsButtonImageView).performClick()
        settle()
        val terminal1 = map.findViewById<ViewGroup>(R.id.levelSelectorListView).getChildAt(0)
        // The cast requires the row's background to be a ColorDrawable.
        assertEquals(0xFFF5F5F5.toInt(), (terminal1.background as ColorDrawable).color) // from themes/default.json

        tap(map, "Lounges")
        settle(200) // the status shows until the earlier floor's 5 s timer hides it
        assertEquals("prg-t1-2", VenueMapPage.mapPage().floorId())
        assertTrue(visibleTexts(map).contains("Terminal 1, Lounges - Level 2"))
    }

    /** Starts the map screen as the card's action does, with the permissions the screen asks for granted. */
    private fun openMap(iata: String, search: String? = null): Activity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_BOOT_COMPLETED
        )
        val map = startActivity(
            Intent(app, IndoorNavigationActivity::class.java).putExtras(IndoorNavigationActivityArgs(iata, search).toBundle())
        )
        // Two seconds of settling let the map load its venue before the caller checks anything.
        settle(2000)
        return map
    }

    /** Taps the shown row holding [text] (within the view [within], if given), as a finger would. */
    private fun tap(activity: Activity, text: String, within: Int = android.R.id.content) {
        // Depth-first from the first child, so the earliest matching text in layout order wins.
        // Unlike a visible-rectangle check, it only skips views that are not shown.
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var row = find(activity.findViewById(within)) ?: throw AssertionError("No $text shown")
        // Climbs until a clickable view or a direct child of an AbsListView is reached; list rows
        // are usually not clickable themselves.
        while (!row.isClickable && row.parent !is AbsListView) row = row.parent as View
        val list = row.parent as? AbsListView
        if (list != null) {
            val position = list.getPositionForView(row)
            // Clicks go through the list with the row's position and id, so the list's item click
            // listener fires as it would for a finger.
            list.performItemClick(row, position, list.getItemIdAtPosition(position))
        } else {
            row.performClick()
        }
    }
}
