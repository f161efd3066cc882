package com.briviza.core.network

import com.briviza.core.network.kwiketapi.networkModule
import com.briviza.core.network.listoapi.timelineNetworkModule
import com.briviza.travelcompanion.di.servicesModule
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment

/**
 * A small HTTP server on loopback for the network tests: records every request and answers each with
 * the status and JSON body that [answer] gives for it.
 */
class LoopbackServer(private val answer: (Call) -> Pair<Int, String>) {
    class Call(val method: String, val path: String, val headers: Headers)

    val calls = CopyOnWriteArrayList<Call>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            val call = Call(exchange.requestMethod, exchange.requestURI.path, exchange.requestHeaders)
            calls += call
            val (code, body) = answer(call)
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /**
     * Points the flights and timeline base URLs at this server and starts Koin with the app's own
     * services and network modules, as the app's start loads them.
     */
    fun startKoin(): Koin {
        val url = "http://127.0.0.1:${server.address.port}/api/"
        System.setProperty("kwiket.base.url", url)
        System.setProperty("listo.base.url", url)
        return startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(servicesModule, networkModule, timelineNetworkModule)
        }.koin
    }

    /** Stops Koin and the server. */
    fun stop() {
        stopKoin()
        System.clearProperty("kwiket.base.url")
        System.clearProperty("listo.base.url")
        server.stop(0)
    }
}
