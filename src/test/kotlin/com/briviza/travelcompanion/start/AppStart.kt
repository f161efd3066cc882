package com.briviza.travelcompanion.start

import com.briviza.stubserver.StubServer
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import kotlin.system.exitProcess

/**
 * The start command: starts the stand-in server on loopback, points the app's base URLs at it and runs
 * [AppLauncher] through Robolectric's runner, which starts the app and prints and draws each screen it opens.
 * Arguments: `launch=first|again` (again: onboarding was shown before; the default is first, or again with a
 * deeplink), `deeplink=app://timelines/<id>` (saves a trip with that timeline id and starts MainActivity with the
 * `deeplink` extra; `deeplink=app://timelines/` first creates the trip's timeline on the stand-in server and uses its id), `location=granted` (the location permissions are granted), `location=<latitude>,<longitude>` (granted, and
 * the device's GPS fix there, e.g. `location=50.1,14.26` near Prague).
 */
fun main(args: Array<String>) {
    val server = StubServer().start()
    server.baseUrls.forEach { (name, url) -> System.setProperty(name, url) }
    println("Stand-in server: ${server.baseUrl}")
    args.forEach { System.setProperty("start." + it.substringBefore('='), it.substringAfter('=')) }
    val result = JUnitCore().run(Request.method(AppLauncher::class.java, "launch"))
    result.failures.forEach { System.err.println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
