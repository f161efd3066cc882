package com.briviza.travelcompanion.start

import android.app.Activity
import org.junit.Test

/**
 * Starts the app for the start command ([main]) and shows each screen it opens: MainActivity, then the activities
 * MainActivity starts (onboarding on a first launch, the location request on a later one, the trip's timeline for
 * a deeplink). Reads its options from the system properties `start.launch`, `start.deeplink`, `start.location`
 * (`granted`, or `<latitude>,<longitude>`: granted, with the device's GPS fix there).
 */
class AppLauncher : AppUnderRobolectric() {

    @Test
    fun launch() {
        val deeplink = System.getProperty("start.deeplink")
        val launch = System.getProperty("start.launch") ?: if (deeplink != null) "again" else "first"
        if (launch == "again") markOnboardingShown()
        if (System.getProperty("start.location") == "granted") {
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        System.getProperty("start.location")?.split(',')?.takeIf { it.size == 2 }?.let { setLocation(it[0].toDouble(), it[1].toDouble()) }
        deeplink?.let { saveTrip(it.substringAfter(DEEPLINK_PREFIX)) }
        val name = if (deeplink != null) "deeplink" else launch

        val main = startMain(deeplink)
        show(main, name)
        startedBy(main).forEach { show(startActivity(it), name) }
    }

    private fun show(activity: Activity, name: String) {
        println("== ${activity.javaClass.simpleName}")
        visibleTexts(activity).forEach { println("   $it") }
        println("   -> ${screenshot(activity, "$name-${activity.javaClass.simpleName}").path}")
    }

    companion object {
        const val DEEPLINK_PREFIX = "app://timelines/"
    }
}
