package com.briviza.travelcompanion.start

import android.Manifest
import android.app.Activity
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app for the start command ([main]) and shows each screen it opens: MainActivity, then the activities
 * MainActivity starts (onboarding on a first launch, the location request on a later one, the trip's timeline for
 * a deeplink). Reads its options from the system properties `start.launch`, `start.deeplink` (`app://timelines/<id>`,
 * or `app://timelines/` for a trip whose timeline is created first), `start.location`
 * (`granted`, or `<latitude>,<longitude>`: granted, with the device's GPS fix there).
 */
class AppLauncher : AppUnderRobolectric() {

    @Test
    fun launch() {
        val deeplink = System.getProperty("start.deeplink")
        val launch = System.getProperty("start.launch") ?: if (deeplink != null) "again" else "first"
        if (launch == "again") markOnboardingShown()
        if (System.getProperty("start.location") == "granted") {
            shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        System.getProperty("start.location")?.split(',')?.takeIf { it.size == 2 }?.let { setLocation(it[0].toDouble(), it[1].toDouble()) }
        // A trip with the deeplink's timeline id; with no id, the trip's timeline is created on the stand-in server first.
        val timelineId = deeplink?.substringAfter(DEEPLINK_PREFIX)?.let { id ->
            if (id.isEmpty()) saveWithTimeline(saveTrip(null)).timelineId else saveTrip(id).timelineId
        }
        val name = if (deeplink != null) "deeplink" else launch

        val main = startMain(timelineId?.let { DEEPLINK_PREFIX + it })
        show(main, name)
        startedBy(main).forEach { show(startActivity(it).also { settle(STARTED_SETTLE_MILLIS) }, name) }
    }

    private var lastToast: String? = null

    private fun show(activity: Activity, name: String) {
        println("== ${activity.javaClass.simpleName}" + if (activity.isFinishing) " (finished)" else "")
        visibleTexts(activity).forEach { println("   $it") }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != lastToast }?.let { lastToast = it; println("   toast: $it") }
        println("   -> ${screenshot(activity, "$name-${activity.javaClass.simpleName}").path}")
    }

    companion object {
        const val DEEPLINK_PREFIX = "app://timelines/"
        private const val STARTED_SETTLE_MILLIS = 5000L
    }
}
