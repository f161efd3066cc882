package com.briviza.travelcompanion

import com.briviza.travelcompanion.start.AppUnderRobolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/** A1: the manifest's Application starts, and its Koin graph resolves every definition of the modules it loads. */
class AppStartTest : AppUnderRobolectric() {

    @OptIn(KoinInternalApi::class)
    @Test
    fun applicationStartsAndResolvesItsGraph() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(AndroidApplication::class.java, app.javaClass)

        val koin = GlobalContext.get()
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        assertTrue("definitions: ${definitions.size}", definitions.size > 30)
        definitions.forEach { assertNotNull(it.toString(), koin.get<Any>(it.primaryType, it.qualifier)) }

        val main = startMain()
        assertEquals(main, (app as AndroidApplication).currentActivity)
    }
}
