package com.briviza.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.Date

/**
 * General helpers: app version, connectivity checks and map look-ups.
 */
object Utils {

    private const val LOG_TAG = "Utils"

    /**
     * The versionName of this app's package.
     */
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * True when the error, or one of its causes, means the server could not be reached.
     */
    fun isNoConnectionException(throwable: Throwable): Boolean {
        var error: Throwable? = throwable
        while (error != null) {
            if (error is UnknownHostException || error is ConnectException ||
                error is NoRouteToHostException || error is InterruptedIOException
            ) return true
            error = error.cause
        }
        return false
    }

    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * The value for the key, or null (with errorMessage logged) when the map has none.
     */
    fun <K, V> getFromMapping(map: Map<K, V>, key: K, errorMessage: String): V? =
        map[key] ?: run {
            Log.e(LOG_TAG, errorMessage)
            null
        }

    /**
     * The value for the key; throws IllegalArgumentException when the map has none.
     */
    fun <K, V> getFromMappingWithError(map: Map<K, V>, key: K): V =
        map[key] ?: throw IllegalArgumentException("Map value for key '$key' not found! Check mapping!")

    /**
     * Milliseconds from one date to the other; negative when `to` is earlier.
     */
    fun msBetween(from: Date, to: Date): Long = to.time - from.time
}
