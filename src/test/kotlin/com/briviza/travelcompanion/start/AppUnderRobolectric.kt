package com.briviza.travelcompanion.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briviza.core.data.database.ITripsDatabase
import com.briviza.core.domain.entity.Airline
import com.briviza.core.domain.entity.Airport
import com.briviza.core.domain.entity.Flight
import com.briviza.core.domain.entity.Trip
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.stubs.location.ShadowReactiveLocationProvider
import com.briviza.stubs.opengl.ShadowEarthGLES20
import com.briviza.stubs.opengl.ShadowEarthGLSurfaceView
import com.briviza.stubs.opengl.ShadowRajawaliCapabilities
import com.briviza.stubs.opengl.ShadowRajawaliRenderer
import com.briviza.stubs.venuemap.ShadowVenueMapWebView
import com.briviza.stubserver.StubServer
import com.briviza.travelcompanion.MainActivity
import com.briviza.travelcompanion.data.TravelRepository
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * The app as Android starts it, under Robolectric on a phone-sized screen with native graphics: the runner
 * ([AppStartRunner]) creates the manifest's content providers and Application (AndroidApplication) and starts it,
 * then [startMain] starts MainActivity.
 * Shared by the start's launcher and the tests: it points the app's base URLs at the stand-in server (one is
 * started when the start command has not already done so), stores what an earlier launch would have stored,
 * follows the activities the app starts, and reads and draws the screen.
 */
@RunWith(AppStartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    qualifiers = "w360dp-h640dp-xhdpi",
    shadows = [
        ShadowVenueMapWebView::class, ShadowReactiveLocationProvider::class, ShadowEarthGLSurfaceView::class,
        ShadowRajawaliRenderer::class, ShadowRajawaliCapabilities::class, ShadowEarthGLES20::class
    ]
)
abstract class AppUnderRobolectric {

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** What the previous launch stored: onboarding has been shown. */
    fun markOnboardingShown() {
        GlobalContext.get().get<IPreferencesManager>().setOnboardingShown(true)
    }

    /** Saves, through the app's trips database, a trip with one flight (OK640 PRG-VIE) [daysAhead] days from now. */
    fun saveTrip(timelineId: String?, daysAhead: Int = 3): Trip {
        val departure = Calendar.getInstance().apply {
            add(Calendar.DATE, daysAhead)
            set(Calendar.HOUR_OF_DAY, 7)
            set(Calendar.MINUTE, 0)
        }.time
        val flight = Flight(
            Airline("OK", "Czech Airlines", "CSA"), "640",
            Airport("Vaclav Havel Airport Prague", "Prague", "Czech Republic", "PRG", 1, 50.1008, 14.26),
            Airport("Vienna International Airport", "Vienna", "Austria", "VIE", 1, 48.1103, 16.5697),
            departure, Date(departure.time + 55 * 60_000L), 55
        )
        val trip = Trip(listOf(flight), UUID.randomUUID().toString(), timelineId)
        GlobalContext.get().get<ITripsDatabase>().save(trip)
        return trip
    }

    /**
     * Creates the timeline of [trip]'s flights on the stand-in server through the app's TravelRepository (as saving a
     * trip does) and saves the trip with its id.
     */
    fun saveWithTimeline(trip: Trip): Trip {
        val id = GlobalContext.get().get<TravelRepository>().createTimeline(trip.flights).subscribeOn(Schedulers.io()).blockingGet()
        return trip.copy(timelineId = id).also { GlobalContext.get().get<ITripsDatabase>().save(it) }
    }

    /** Starts MainActivity as the launcher does (with the `deeplink` extra a notification adds, if given). */
    fun startMain(deeplink: String? = null): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.briviza.travelcompanion", MainActivity::class.java.name)
        deeplink?.let { intent.putExtra("deeplink", it) }
        return start(MainActivity::class.java, intent)
    }

    /**
     * The activities [activity] has started since the last call, in the order it started them (as intents: Robolectric
     * records them, most recent first, and starts none).
     */
    fun startedBy(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList().asReversed()

    /** Starts the activity an intent names, as Android would after [startedBy]. */
    fun startActivity(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return start(type, intent)
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        val activity = controller.get()
        settle()
        return activity
    }

    /** Turns the screen: [activity] is re-created from its saved state, as on a configuration change; returns the new one. */
    fun recreate(activity: Activity): Activity = controllers.single { it.get() === activity }.recreate().get().also { settle() }

    /**
     * Lets the app finish what it started: runs the main looper's queue, moving the clock on by [millis] in small
     * steps, while the app's background calls to the stand-in server come back.
     */
    fun settle(millis: Long = 1000) {
        repeat((millis / STEP_MILLIS).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The texts shown on the activity's screen: of every TextView (buttons, tabs, fields included) that is shown and on
     * screen, its text, or its hint while it has no text.
     */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
            if (view is TextView) (view.text.takeIf { it.isNotBlank() } ?: view.hint?.takeIf { it.isNotBlank() })?.let { texts.add(it.toString()) }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** The view and all views below it. */
    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Draws the activity's decor view into target/screenshots/<name>.png. */
    fun screenshot(activity: Activity, name: String): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Ends what a process end would: the activities, then the app's Koin graph (the next Application starts its own). */
    @After
    fun stopApp() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        stopKoin()
    }

    /**
     * Grants the location permissions and hands the device a GPS fix at [latitude], [longitude] through Robolectric's
     * ShadowLocationManager (the app reads it through ShadowReactiveLocationProvider).
     */
    fun setLocation(latitude: Double, longitude: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.accuracy = 20f
            it.time = System.currentTimeMillis()
        })
    }

    /**
     * Restarts the app as a new process would: ends it as [stopApp] does, then creates and starts a new Application
     * of the manifest's class on the same stored data (preferences, files). Start MainActivity again with [startMain].
     */
    fun restartApp() {
        stopApp()
        controllers.clear()
        val old = org.robolectric.RuntimeEnvironment.getApplication()
        val app = old.javaClass.getDeclaredConstructor().newInstance()
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(app, "attach",
            org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context::class.java, old.baseContext))
        app.onCreate()
    }

    /**
     * Ends what the venue map SDK keeps in statics beyond its Application, as a process end would: its WebView pool and
     * the environment its session events go to.
     */
    @After
    fun closeVenueMapSdk() {
        com.dorvomex.sdk.configuration.DorvoMex.close()
        org.robolectric.util.ReflectionHelpers.setStaticField(com.dorvomex.sdk.internal.Session::class.java, "javaScriptEnvironment", null)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.dorvomex.sdk.internal.Session::class.java, "initialized", false)
    }

    /** Saves a trip (as [saveTrip]) whose timeline the stand-in server has created from its flights, as adding a trip does. */
    fun saveTripWithTimeline(flightNumber: String = "640"): Trip {
        val trip = saveTrip(null).let { it.copy(flights = it.flights.map { f -> f.copy(flightNumber = flightNumber) }) }
        val id = GlobalContext.get().get<com.briviza.travelcompanion.data.TravelRepository>().createTimeline(trip.flights).blockingGet()
        return trip.copy(timelineId = id).also { GlobalContext.get().get<ITripsDatabase>().save(it) }
    }

    /** Opens a saved trip's timeline screen as its deeplink does, and lets it load for [millis] of looper time. */
    fun openTimeline(trip: Trip, millis: Long = 3000): androidx.fragment.app.FragmentActivity {
        val main = startMain("app://timelines/${trip.timelineId}")
        val intent = startedBy(main).single { it.component?.className?.endsWith("PaxNavigationActivity") == true }
        return (startActivity(intent) as androidx.fragment.app.FragmentActivity).also { settle(millis) }
    }

    companion object {
        private const val STEP_MILLIS = 50L

        /**
         * Points the app's base URLs at a stand-in server, unless the start command or an earlier test class already did.
         * The server stays up for the run: the venue map SDK keeps its base URL in a static field, and Robolectric keeps
         * class loaders across test classes.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (System.getProperty("listo.base.url") != null) return
            StubServer().start().baseUrls.forEach { (name, url) -> System.setProperty(name, url) }
        }
    }
}
