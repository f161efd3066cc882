/*
 * Starts the app under Robolectric and checks three things: the Application class created, the
 * SDKs started by its providers, and that each Koin definition resolves.
 */
package com.briviza.travelcompanion

import com.briviza.travelcompanion.start.AppUnderRobolectric
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/**
 * The manifest's Application starts (with the Facebook and Firebase SDKs its providers initialise), and its Koin
 * graph resolves every definition of the modules it loads.
 */
class AppStartTest : AppUnderRobolectric() {

    @OptIn(KoinInternalApi::class)
    @Test
    fun applicationStartsAndResolvesItsGraph() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(AndroidApplication::class.java, app.javaClass)
        assertTrue(FacebookSdk.isInitialized())
        assertEquals("1:1234567890:android:0123456789abcdef", FirebaseApp.getInstance().options.applicationId)

        val koin = GlobalContext.get()
        // One definition can sit in the registry under several keys, so definitions are made
        // distinct before each is fetched by primary type and qualifier.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        assertFalse(definitions.isEmpty())
        // The definition's text is the failure message, so a failing test names the definition
        // that did not resolve.
        definitions.forEach { assertNotNull(it.toString(), koin.get<Any>(it.primaryType, it.qualifier)) }

        val main = startMain()
        // Starting MainActivity must make it the application's current activity.
        assertEquals(main, (app as AndroidApplication).currentActivity)
    }
}
