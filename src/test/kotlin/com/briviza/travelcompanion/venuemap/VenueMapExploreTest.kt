package com.briviza.travelcompanion.venuemap

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.briviza.paxexperiencenavigation.ui.IndoorNavigationActivity
import com.briviza.paxexperiencenavigation.ui.IndoorNavigationActivityArgs
import com.briviza.stubs.venuemap.VenueMapPage
import com.briviza.travelcompanion.start.AppUnderRobolectric
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VenueMapExploreTest : AppUnderRobolectric() {
    @org.junit.After fun closeSdk() { com.dorvomex.sdk.configuration.DorvoMex.close() }
    @org.junit.Before fun log() { org.robolectric.shadows.ShadowLog.stream = System.out }

    private fun open(iata: String, search: String? = null): Activity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_BOOT_COMPLETED
        )
        val intent = Intent(app, IndoorNavigationActivity::class.java).putExtras(IndoorNavigationActivityArgs(iata, search).toBundle())
        val a = startActivity(intent)
        settle(2000)
        return a
    }

    private fun dump(a: Activity, tag: String) {
        println("== $tag texts: " + visibleTexts(a))
        VenueMapPage.pages().forEach { println("== $tag unanswered: " + it.unanswered()) }
        println("== $tag floor=" + VenueMapPage.mapPage()?.floorId() + " hl=" + VenueMapPage.mapPage()?.highlightedPoiIds())
        println("== $tag events=" + VenueMapPage.sessionEvents())
        screenshot(a, "explore-$tag")
    }

    @Test
    fun explore() {
        val a = open("PRG")
        dump(a, "open")
        val r = com.dorvomex.sdk.R.id::class.java
        a.findViewById<TextView>(com.dorvomex.sdk.R.id.mapScreenSearchTextView).performClick()
        settle()
        dump(a, "searchOpen")
        a.findViewById<TextView>(com.dorvomex.sdk.R.id.searchScreenSearchTextView).text = "coffee"
        settle(5000)
        dump(a, "typed")
    }

    @Test
    fun unknown() {
        val a = open("XXX")
        println("== toast " + ShadowToast.getTextOfLatestToast() + " finishing=" + a.isFinishing)
    }

    @Test
    fun withSearch() {
        val a = open("PRG", "coffee")
        dump(a, "search")
        println("== markers " + VenueMapPage.mapPage()?.markers())
    }
}
