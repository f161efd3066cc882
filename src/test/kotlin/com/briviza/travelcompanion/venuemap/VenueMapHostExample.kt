package com.briviza.travelcompanion.venuemap

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.briviza.paxexperiencenavigation.ui.IndoorNavigationActivity
import com.briviza.paxexperiencenavigation.ui.IndoorNavigationActivityArgs
import com.briviza.stubs.venuemap.VenueMapPage
import com.briviza.stubserver.StubServer
import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.dorvomex.sdk.configuration.Configuration
import com.dorvomex.sdk.ibeacon.BeaconScannerJobService
import com.dorvomex.sdk.maps.model.Circle
import com.dorvomex.sdk.maps.model.Flight
import com.dorvomex.sdk.maps.model.LatLng
import com.dorvomex.sdk.maps.model.Marker
import com.dorvomex.sdk.maps.model.POICheckin
import com.dorvomex.sdk.maps.model.Polyline
import com.dorvomex.sdk.maps.model.Position
import com.dorvomex.sdk.maps.model.VenueDatabase
import com.dorvomex.sdk.maps.model.VenueInfo
import com.dorvomex.sdk.maps.view.MapView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.Date
import kotlin.system.exitProcess

/**
 * Example of the host app's part for the venue map SDK's public calls that the app itself never makes, played on
 * the map the app opens (IndoorNavigationActivity for PRG): it sets two flights, supplies a check-in handler and
 * the meeting API's credentials, adds a marker, a circle and a polyline, lists the venues, and turns positioning off
 * and on again, after which a beacon reading places the user. Run by [main].
 */
class VenueMapHostExample : AppUnderRobolectric() {

    @Test
    fun playTheHost() {
        val activity = openMapAsTheAppDoes("PRG")
        val mapView = VenueMapHost.mapView(activity)
        VenueMapHost.setTwoFlights(mapView)
        VenueMapHost.supplyCheckinAndMeetingCredentials()
        VenueMapHost.addOverlays(mapView)
        VenueMapHost.listVenues { venues -> println("Venues: " + venues.joinToString { "${it.airportCode} ${it.name}" }) }
        settle(2000)
        val page = VenueMapPage.mapPage()
        println("Markers (two flight pins, one of the host's): ${page.markers().values}")
        println("Circles: ${page.circles().values}")
        println("Polylines: ${page.polylines().values}")
        println("Check-in handler: ${Configuration.shared.getPOICheckin()?.javaClass?.simpleName}")
        mapView.setPositioningEnabled(false)
        mapView.setPositioningEnabled(true)
        advertiseBeacon()
        repeat(40) { if (page.userPosition() == null) settle(500) }
        println("User placed after positioning off and on, from beacon 100/1: ${page.userPosition()}")
    }
}

/** The start of the example: the stand-in server, then [VenueMapHostExample] under Robolectric's runner. */
fun main() {
    val server = StubServer().start()
    server.baseUrls.forEach { (name, url) -> System.setProperty(name, url) }
    val result = JUnitCore().run(Request.method(VenueMapHostExample::class.java, "playTheHost"))
    result.failures.forEach { System.err.println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Opens the venue map as the app does: IndoorNavigationActivity for [iata], its permissions granted. */
fun AppUnderRobolectric.openMapAsTheAppDoes(iata: String): Activity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_BOOT_COMPLETED
    )
    val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), IndoorNavigationActivity::class.java.name)
        .putExtras(IndoorNavigationActivityArgs(iata).toBundle())
    return startActivity(intent).also { settle(2000) }
}

/**
 * A beacon reading as the SDK's scanner job gets it: Bluetooth on, the job started, and a real advertisement of the
 * venue's beacon 100/1 (Terminal 1, level 1) handed to its scan: flags, then the iBeacon frame.
 */
fun AppUnderRobolectric.advertiseBeacon() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON)
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    Robolectric.buildService(BeaconScannerJobService::class.java).create().get().onStartJob(null)
    val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
    repeat(40) { if (shadowOf(scanner).scanCallbacks.isEmpty()) { Thread.sleep(100); settle(250) } }
    val hex = "020106" + "1aff4c000215" + "3b1c6e4a5d2f4a8e9c710a6d2f5e8b11" + "0064" + "0001" + "c5"
    val record: ScanRecord = ReflectionHelpers.callStaticMethod(ScanRecord::class.java, "parseFromBytes",
        ReflectionHelpers.ClassParameter.from(ByteArray::class.java, hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray().copyOf(62)))
    shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(1, ScanResult(null, record, -60, 0L)) }
}

/** What a host app does with the SDK's public calls on the map it opened. */
object VenueMapHost {

    /** The map view the activity shows in its map container. */
    fun mapView(activity: Activity): MapView =
        activity.findViewById<FrameLayout>(com.briviza.paxexperiencenavigation.R.id.mapContainer).getChildAt(0) as MapView

    /** Two flights of the day through PRG: OK640 leaves from gate B1, OK641 arrives at gate B2. */
    fun setTwoFlights(mapView: MapView) {
        val now = System.currentTimeMillis()
        fun inMinutes(minutes: Int) = Date(now + minutes * 60_000L)
        val airline = Flight.Airline("Czech Airlines", "images/airline-ok.png")
        mapView.map.setFlights(
            listOf(
                Flight(
                    Flight.FlightCode(airline, "640"), Flight.Gate("PRG", "Prague", "B1", ""),
                    Flight.Times(inMinutes(90), inMinutes(100)), Flight.Gate("VIE", "Vienna", "D21", "3"),
                    Flight.Times(inMinutes(145), inMinutes(155))
                ),
                Flight(
                    Flight.FlightCode(airline, "641"), Flight.Gate("VIE", "Vienna", "F13", ""),
                    Flight.Times(inMinutes(-30), inMinutes(-25)), Flight.Gate("PRG", "Prague", "B2", "7"),
                    Flight.Times(inMinutes(25), inMinutes(20))
                )
            )
        )
    }

    /** The lounge's check-in, done by the host: every guest count is accepted. */
    class LoungeCheckin : POICheckin {
        override fun poiCheckinConfiguration(): Map<String, String> =
            mapOf("checkinTitle" to "Business Lounge", "maxGuests" to "2", "skipGeofenceCheck" to "true")

        /** Answered later, as a host that asks its own back end does. */
        override fun poiCheckinEligibility(listener: POICheckin.POICheckinEligibilityListener) {
            Handler(Looper.getMainLooper()).post { listener.onPOICheckinEligibility(POICheckin.POICheckinButtonOptions.ENABLED_BUTTON) }
        }

        override fun poiCheckin(checkinId: String, guestCount: Int, listener: POICheckin.POICheckinListener) =
            listener.onPOICheckinSuccess(mapOf("code" to "$checkinId-$guestCount", "name" to "Business Lounge"))
    }

    /** The check-in handler and the meeting-reservation API's key and token, which only the host has. */
    fun supplyCheckinAndMeetingCredentials() {
        Configuration.shared.setPOICheckin(LoungeCheckin())
        Configuration.shared.smartWorkplaceAPIKey = "host-api-key"
        Configuration.shared.smartWorkplaceAuthToken = "host-auth-token"
    }

    /** A marker and a circle in Terminal 1's departures hall, and a polyline from there 50 m north-east. */
    fun addOverlays(mapView: MapView) {
        fun at(lat: Double, lng: Double) = Position(null, "prg", "prg-t1", "prg-t1-1", null, 1, LatLng(lat, lng), null, null)
        mapView.map.addMarker(Marker.Options().position(at(50.10692, 14.26588)).icon("images/pin-plane-takeoff.svg"))
        mapView.map.addCircle(Circle.Options().position(at(50.10692, 14.26588)).radius(15.0))
        mapView.map.addPolyline(Polyline.Options().add(at(50.10692, 14.26588)).add(at(50.10722, 14.26628)))
    }

    /** The venues the SDK offers. */
    fun listVenues(onVenues: (List<VenueInfo>) -> Unit) {
        VenueDatabase().listVenues(object : VenueDatabase.OnListVenuesWithErrorListener {
            override fun onListVenues(value: Array<VenueInfo>?, exception: String?) = onVenues(value.orEmpty().toList())
        })
    }
}
